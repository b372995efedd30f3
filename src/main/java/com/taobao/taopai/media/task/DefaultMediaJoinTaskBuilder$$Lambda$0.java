package com.taobao.taopai.media.task;

import com.taobao.tixel.api.media.OnProgressCallback;
import com.taobao.tixel.api.media.task.MediaJoinCreateInfo;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/**
 * Starts the transcode when the Single is subscribed, using the builder, join info and progress
 * callback captured in build.
 */
final class DefaultMediaJoinTaskBuilder$$Lambda$0 implements SingleOnSubscribe {

    private final DefaultMediaJoinTaskBuilder builder;
    private final MediaJoinCreateInfo joinInfo;
    private final OnProgressCallback callback;

    DefaultMediaJoinTaskBuilder$$Lambda$0(DefaultMediaJoinTaskBuilder defaultMediaJoinTaskBuilder, MediaJoinCreateInfo mediaJoinCreateInfo, OnProgressCallback onProgressCallback) {
        this.builder = defaultMediaJoinTaskBuilder;
        this.joinInfo = mediaJoinCreateInfo;
        this.callback = onProgressCallback;
    }

    @Override
    public void subscribe(SingleEmitter singleEmitter) {
        // Any throwable, including checked ones, leaves subscribe unchanged. Single.create then
        // delivers it to the subscriber as an error.
        try {
            builder.transcodeAndEmit(this.joinInfo, this.callback, singleEmitter);
        } catch (Throwable thrown) { throw rethrow(thrown); }
    }

    // rethrows checked exceptions unchanged without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
