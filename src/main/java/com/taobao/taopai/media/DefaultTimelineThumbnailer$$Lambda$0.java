package com.taobao.taopai.media;

import android.graphics.Bitmap;

import com.taobao.taopai.business.record.videopicker.TPMediaFrame;
import com.taobao.tixel.api.android.TimelineThumbnailer;

/**
 * Forwards each frame from TPMediaFrame to dispatchProgress, using the callback captured when
 * start() ran.
 */
final class DefaultTimelineThumbnailer$$Lambda$0 implements TPMediaFrame.IListener {
    private final DefaultTimelineThumbnailer arg$1;
    private final TimelineThumbnailer.OnProgressCallback arg$2;

    DefaultTimelineThumbnailer$$Lambda$0(DefaultTimelineThumbnailer arg$1, TimelineThumbnailer.OnProgressCallback arg$2) {
        this.arg$1 = arg$1;
        this.arg$2 = arg$2;
    }

    @Override
    public void onSuccess(int i, Bitmap bitmap) {
        this.arg$1.dispatchProgress(this.arg$2, i, bitmap);
    }
}
