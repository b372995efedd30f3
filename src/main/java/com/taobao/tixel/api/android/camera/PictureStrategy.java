/*
 * Base strategy for the picture size and format; by default it keeps the active size and format,
 * and subclasses override either choice.
 */
package com.taobao.tixel.api.android.camera;

import android.support.annotation.NonNull;

@Deprecated
public abstract class PictureStrategy {

    @NonNull
    public int[] selectPictureSize(@NonNull int[][] scaseConfigs, @NonNull int[] activePictureSize, int previewOrietation) {
        return activePictureSize;
    }

    public int getFormat(@NonNull int[] activePictureSize, int activeFormat) {
        return activeFormat;
    }
}
