package com.taobao.tixel.api.android;

import android.graphics.Bitmap;

import io.reactivex.Single;

/**
 * Extracts the video frame a request names, as a bitmap.
 */
public interface Thumbnailer {

    Single<Bitmap> requestThumbnail(ThumbnailRequest request);
}
