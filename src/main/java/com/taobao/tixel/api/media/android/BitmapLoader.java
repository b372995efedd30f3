package com.taobao.tixel.api.media.android;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import io.reactivex.Single;

/**
 * Loads images by path. A load yields an opaque handle, which gives its Bitmap until it is
 * released.
 */
public interface BitmapLoader {
    Single<Object> loadBitmap(@NonNull String filePath);

    Bitmap getBitmap(Object handle);

    void releaseBitmap(Object handle);
}
