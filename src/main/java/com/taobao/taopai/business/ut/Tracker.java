package com.taobao.taopai.business.ut;

import android.os.SystemClock;

/**
 * Base of the media module's trackers; it also keeps the biz scene of the entry params parsed
 * last (see TaopaiParams.from).
 */
public abstract class Tracker extends com.taobao.taopai.tracking.Tracker {

    public static String defaultBizScene;

    /**
     * A monotonic clock in milliseconds, for elapsed times.
     */
    public static long now() {
        return SystemClock.elapsedRealtime();
    }
}
