package com.taobao.taopai.media.task;

import com.taobao.tixel.api.media.task.MediaJoinCreateInfo;

import io.reactivex.functions.Consumer;

/**
 * The doOnError hook reports the throwable as the failure cause, together with the output path.
 */
final class DefaultMediaJoinTaskBuilder$$Lambda$3 implements Consumer {

    private final DefaultMediaJoinTaskBuilder builder;
    private final MediaJoinCreateInfo joinInfo;

    DefaultMediaJoinTaskBuilder$$Lambda$3(DefaultMediaJoinTaskBuilder defaultMediaJoinTaskBuilder, MediaJoinCreateInfo mediaJoinCreateInfo) {
        this.builder = defaultMediaJoinTaskBuilder;
        this.joinInfo = mediaJoinCreateInfo;
    }

    @Override
    public void accept(Object obj) {
        // Any throwable from onImportFailed, including checked ones, is rethrown unchanged rather
        // than wrapped.
        try {
            builder.onImportFailed(this.joinInfo, (Throwable) obj);
        } catch (Throwable thrown) { throw rethrow(thrown); }
    }

    // rethrows checked exceptions unchanged without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
