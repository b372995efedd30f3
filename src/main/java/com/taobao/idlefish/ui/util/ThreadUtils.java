/*
 * Runs a task on the main thread through a handler bound to the main looper, either at once or by
 * posting it.
 */
package com.taobao.idlefish.ui.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 在主线程执行任务
 */
public class ThreadUtils {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param runNowIfOnUiThread 已在主线程时是否直接执行（否则总是post）
     */
    public static void runOnUiThread(Runnable runnable, boolean runNowIfOnUiThread) {
        // With the flag false the task is always posted, so it runs later even when the caller is
        // already on the main thread.
        if (runNowIfOnUiThread && Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sMainHandler.post(runnable);
        }
    }
}
