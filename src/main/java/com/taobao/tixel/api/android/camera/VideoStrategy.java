package com.taobao.tixel.api.android.camera;

/**
 * Picks the preview size and frame rate range from what the camera offers.
 */
@Deprecated
public interface VideoStrategy {

    /**
     * @return (width, height), or null to keep the current size
     */
    int[] getPreviewSize(int[][] sizes);

    int[] getPreviewFrameRateRange(int[][] fpsRanges);
}
