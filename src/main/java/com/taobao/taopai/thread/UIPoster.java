/*
 * Static helpers that post, delay or cancel Runnables on one Handler bound to the main looper,
 * ignoring null runnables.
 */
package com.taobao.taopai.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * 此类用于主线程的post以及postDelay操作
 */

@Deprecated
public final class UIPoster {
    private static Handler POSTER = new Handler(Looper.getMainLooper());

    /**
     * Clears every pending callback and message on the shared handler, including those posted by
     * any other caller of this class.
     */
    public static void destory() {
        POSTER.removeCallbacksAndMessages(null);
    }

    public static void post(Runnable runnable) {
        if(runnable != null)
            POSTER.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        if(runnable != null)
            POSTER.postDelayed(runnable,delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        if(runnable != null)
            POSTER.removeCallbacks(runnable);
    }
}
