package com.taobao.tixel.api.android;

import android.graphics.Bitmap;

import io.reactivex.disposables.Disposable;

/**
 * Extracts thumbnails of a video at a list of times; each one reaches the progress callback with
 * its index in the list.
 */
public interface TimelineThumbnailer {

    interface OnProgressCallback {
        void onProgress(TimelineThumbnailer thumbnailer, int index, Bitmap bitmap);
    }

    void setImageSize(int width);

    void setOnProgressCallback(OnProgressCallback callback);

    void setTimeList(long[] times);

    void setTimeRange(long firstTime, long lastTime, int count);

    Disposable start();
}
