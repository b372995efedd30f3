package com.taobao.taopai.media.task;

import com.taobao.tixel.api.media.task.MediaJoinCreateInfo;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * The doOnSubscribe hook records the import start with the first clip's uri.
 */
final class DefaultMediaJoinTaskBuilder$$Lambda$1 implements Consumer {

    private final DefaultMediaJoinTaskBuilder builder;
    private final MediaJoinCreateInfo joinInfo;

    DefaultMediaJoinTaskBuilder$$Lambda$1(DefaultMediaJoinTaskBuilder defaultMediaJoinTaskBuilder, MediaJoinCreateInfo mediaJoinCreateInfo) {
        this.builder = defaultMediaJoinTaskBuilder;
        this.joinInfo = mediaJoinCreateInfo;
    }

    @Override
    public void accept(Object obj) {
        // Any throwable from onImportStarted, including checked ones, is rethrown unchanged rather
        // than wrapped.
        try {
            builder.onImportStarted(this.joinInfo, (Disposable) obj);
        } catch (Throwable thrown) { throw rethrow(thrown); }
    }

    // rethrows checked exceptions unchanged without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
