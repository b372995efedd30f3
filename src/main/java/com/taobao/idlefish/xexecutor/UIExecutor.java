package com.taobao.idlefish.xexecutor;

import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;

/**
 * Runs tasks on the main thread: at once, after a delay, or when it is idle.
 */
public class UIExecutor {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void run(XTask task) {
        handler.post(task);
    }

    public void runDelayed(XTask task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    public void runIdle(IdleUITask task) {
        runIdle(task, -1);
    }

    /** Runs on the first idle moment, or after timeout ms if that comes first (timeout > 0). */
    public void runIdle(final IdleUITask task, long timeout) {
        Looper.getMainLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                task.run();
                return false;
            }
        });
        if (timeout > 0) {
            handler.postDelayed(task, timeout);
        }
    }
}
