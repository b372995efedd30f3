package com.taobao.taopai.media;

import com.taobao.taopai.business.record.videopicker.TPMediaFrame;
import com.taobao.tixel.android.media.DefaultDataLocator;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

/**
 * Runs extractFrame on every subscription. Each subscriber therefore starts its own TPMediaFrame
 * task, cancelled through that subscriber's emitter.
 */
final class DefaultTimelineThumbnailer$$Lambda$4 implements CompletableOnSubscribe {
    private final DefaultTimelineThumbnailer arg$1;
    private final DefaultDataLocator arg$2;
    private final TPMediaFrame.IListener arg$3;

    DefaultTimelineThumbnailer$$Lambda$4(DefaultTimelineThumbnailer arg$1, DefaultDataLocator arg$2, TPMediaFrame.IListener arg$3) {
        this.arg$1 = arg$1;
        this.arg$2 = arg$2;
        this.arg$3 = arg$3;
    }

    public void subscribe(CompletableEmitter completableEmitter) throws Exception {
        this.arg$1.extractFrame(this.arg$2, this.arg$3, completableEmitter);
    }
}
