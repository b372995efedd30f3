package com.taobao.taopai.media;

import io.reactivex.functions.Action;

/**
 * Shared, stateless no-op run on completion.
 */
final class DefaultTimelineThumbnailer$$Lambda$2 implements Action {
    static final Action $instance = new DefaultTimelineThumbnailer$$Lambda$2();

    private DefaultTimelineThumbnailer$$Lambda$2() {
    }

    public void run() throws Exception {
        DefaultTimelineThumbnailer.doNothing();
    }
}
