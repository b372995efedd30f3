package com.taobao.tixel.android.camera.v1;

import android.graphics.ImageFormat;
import android.media.MediaRecorder;

import com.taobao.taopai.util.ArrayUtil;
import com.taobao.tixel.android.camera.StreamConfigurationMapCompat;

/**
 * The output sizes of a legacy camera, from its supported parameters.
 */
public class StreamConfigurationMap1 implements StreamConfigurationMapCompat {

    private final int[][] previewSizes;
    private final int[] previewFormats;
    private final int[][] pictureSizes;
    private final int[] pictureFormats;
    private final int[][] videoSizes;
    private final int[] previewFrameRates;
    private final int[][] previewFpsRanges;

    public StreamConfigurationMap1(
        int[][] previewSizes,
        int[] previewFormats,
        int[][] pictureSizes,
        int[] pictureFormats,
        int[][] videoSizes,
        int[] previewFrameRates,
        int[][] previewFpsRanges) {
        this.previewSizes = previewSizes;
        this.previewFormats = previewFormats;
        this.pictureSizes = pictureSizes;
        this.pictureFormats = pictureFormats;
        this.videoSizes = videoSizes;
        this.previewFrameRates = previewFrameRates;
        this.previewFpsRanges = previewFpsRanges;
    }

    /**
     * A recorder gets the video sizes, or the preview sizes when the camera lists no separate
     * video sizes; every other target gets the preview sizes.
     */
    @Override
    public int[][] getOutputSizes(Class<?> klass) {
        if (MediaRecorder.class == klass && videoSizes.length > 0) {
            return videoSizes;
        }
        return previewSizes;
    }

    /**
     * @return null when the format is neither a picture nor a preview format
     */
    @Override
    public int[][] getOutputSizesForFormat(int format) {
        if (ImageFormat.JPEG == format || ArrayUtil.contains(pictureFormats, format)) {
            return pictureSizes;
        }
        if (ArrayUtil.contains(previewFormats, format)) {
            return previewSizes;
        }
        return null;
    }

    /**
     * A legacy camera has no sizes beyond its regular picture sizes.
     */
    @Override
    public int[][] getHighResolutionOutputSizes(int format) {
        return null;
    }
}
