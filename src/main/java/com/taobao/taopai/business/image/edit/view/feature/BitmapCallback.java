package com.taobao.taopai.business.image.edit.view.feature;

import android.graphics.Bitmap;

public interface BitmapCallback {
    /** The host shows a new source bitmap. */
    void afterSetBitmap(Bitmap bitmap);
}
