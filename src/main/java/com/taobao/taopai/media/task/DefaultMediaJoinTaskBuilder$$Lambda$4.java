package com.taobao.taopai.media.task;

import com.taobao.taopai.media.DefaultMediaTranscoder;

import io.reactivex.functions.Cancellable;

/**
 * Registered as the emitter's Cancellable so that disposal stops and closes the transcoder.
 */
final class DefaultMediaJoinTaskBuilder$$Lambda$4 implements Cancellable {
    private final DefaultMediaTranscoder transcoder;

    private DefaultMediaJoinTaskBuilder$$Lambda$4(DefaultMediaTranscoder defaultMediaTranscoder) {
        this.transcoder = defaultMediaTranscoder;
    }

    /**
     * The constructor is private, so instances come only from here.
     */
    static Cancellable create(DefaultMediaTranscoder defaultMediaTranscoder) {
        return new DefaultMediaJoinTaskBuilder$$Lambda$4(defaultMediaTranscoder);
    }

    @Override
    public void cancel() {
        this.transcoder.cancel();
        this.transcoder.close();
    }
}
