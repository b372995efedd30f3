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
}
