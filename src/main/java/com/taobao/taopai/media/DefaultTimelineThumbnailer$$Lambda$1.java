package com.taobao.taopai.media;

import com.taobao.taopai.business.record.videopicker.TPMediaFrame;
import com.taobao.tixel.android.media.DefaultDataLocator;

import io.reactivex.functions.Function;

/**
 * Maps the resolved locator to a frame-extraction Completable, reusing the listener chosen in
 * start().
 */
final class DefaultTimelineThumbnailer$$Lambda$1 implements Function {
    private final DefaultTimelineThumbnailer arg$1;
    private final TPMediaFrame.IListener arg$2;

    DefaultTimelineThumbnailer$$Lambda$1(DefaultTimelineThumbnailer arg$1, TPMediaFrame.IListener arg$2) {
        this.arg$1 = arg$1;
        this.arg$2 = arg$2;
    }

    public Object apply(Object obj) throws Exception {
        return this.arg$1.createFrameTask(this.arg$2, (DefaultDataLocator) obj);
    }
}
