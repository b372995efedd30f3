package com.taobao.taopai.business.image.edit;

import android.graphics.Bitmap;

/**
 * Receives the bitmap of a merged image page or overlay.
 */
public interface ImageMergeCallback {
    void onMerged(Bitmap bitmap);
}
