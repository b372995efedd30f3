package com.taobao.taopai.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import com.taobao.taopai.exception.CalledFromWrongThreadException;

/**
 * Thread checks and posting over Handler and Looper.
 */
public class ThreadCompat {

    public static boolean isCurrentThread(Handler handler) {
        return handler.getLooper().getThread() == Thread.currentThread();
    }

    /**
     * @throws CalledFromWrongThreadException unless called on the thread
     */
    public static void checkThread(Thread thread) {
        if (thread != Thread.currentThread()) {
            throw new CalledFromWrongThreadException();
        }
    }

    public static void checkThread(Handler handler) {
        checkThread(handler.getLooper().getThread());
    }

    public static void checkLooper(Looper looper) {
        checkThread(looper.getThread());
    }

    /**
     * A programming error rather than a state to handle, as checkThread reports.
     */
    public static void assertCurrentThread(Handler handler) {
        if (!isCurrentThread(handler)) {
            throw new AssertionError("not on the thread of " + handler.getLooper().getThread().getName());
        }
    }

    public static void assertLooperThread(Handler handler) {
        assertCurrentThread(handler);
    }

    /**
     * Posts the runnable with a token, so that removeCallbacksAndMessages(token) drops it.
     */
    public static boolean post(Handler handler, Runnable runnable, Object token) {
        return handler.postAtTime(runnable, token, SystemClock.uptimeMillis());
    }

    /**
     * Stops the thread's looper at once; messages still queued are dropped.
     */
    public static void quit(HandlerThread thread) {
        thread.quit();
    }

    /**
     * Stops the thread's looper once the messages already due have run.
     */
    public static void quitSafely(HandlerThread thread) {
        thread.quitSafely();
    }
}
