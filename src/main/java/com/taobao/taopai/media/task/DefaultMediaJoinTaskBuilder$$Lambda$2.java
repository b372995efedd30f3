package com.taobao.taopai.media.task;

import com.taobao.tixel.api.media.task.MediaJoinCreateInfo;

import io.reactivex.functions.Consumer;

/**
 * The doOnSuccess hook passes the emitted result to onImportSucceeded, which reports the end with
 * no error.
 */
final class DefaultMediaJoinTaskBuilder$$Lambda$2 implements Consumer {

    private final DefaultMediaJoinTaskBuilder builder;
    private final MediaJoinCreateInfo joinInfo;

    DefaultMediaJoinTaskBuilder$$Lambda$2(DefaultMediaJoinTaskBuilder defaultMediaJoinTaskBuilder, MediaJoinCreateInfo mediaJoinCreateInfo) {
        this.builder = defaultMediaJoinTaskBuilder;
        this.joinInfo = mediaJoinCreateInfo;
    }

    @Override
    public void accept(Object obj) {
        // Any throwable from onImportSucceeded, including checked ones, is rethrown unchanged
        // rather than wrapped.
        try {
            builder.onImportSucceeded(this.joinInfo, (MediaJoinCreateInfo) obj);
        } catch (Throwable thrown) { throw rethrow(thrown); }
    }

    // rethrows checked exceptions unchanged without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
