package com.taobao.tixel.android.camera;

/**
 * The output sizes a camera supports, as (width, height) pairs.
 */
public interface StreamConfigurationMapCompat {

    /**
     * @param klass the output target, such as SurfaceTexture or MediaRecorder
     */
    int[][] getOutputSizes(Class<?> klass);

    /**
     * @param format an {@link android.graphics.ImageFormat}
     */
    int[][] getOutputSizesForFormat(int format);

    /**
     * The sizes of the format available only at a lower frame rate (still captures); null when the
     * camera lists none.
     *
     * @param format an {@link android.graphics.ImageFormat}
     */
    int[][] getHighResolutionOutputSizes(int format);
}
