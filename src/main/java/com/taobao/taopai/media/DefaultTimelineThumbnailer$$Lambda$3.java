package com.taobao.taopai.media;

import io.reactivex.functions.Consumer;

/**
 * Shared error handler: casts the error and reports it through logError.
 */
final class DefaultTimelineThumbnailer$$Lambda$3 implements Consumer {
    static final Consumer $instance = new DefaultTimelineThumbnailer$$Lambda$3();

    private DefaultTimelineThumbnailer$$Lambda$3() {
    }

    @Override
    public void accept(Object obj) throws Exception {
        DefaultTimelineThumbnailer.logError((Throwable) obj);
    }
}
