package com.taobao.idlefish.xexecutor;

import android.os.SystemClock;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Timer of the delayed tasks: at a task's time it lets the ImmExecutor start it.
 */
public class DelayedExecutor extends ScheduledThreadPoolExecutor {
    private final ImmExecutor immExecutor;

    DelayedExecutor(ImmExecutor immExecutor) {
        super(1);
        this.immExecutor = immExecutor;
    }

    /** when is on the uptime clock. */
    public void scheduleAt(long when, final ImmTask task) {
        schedule(new Runnable() {
            @Override
            public void run() {
                task.arrive();
                immExecutor.dispatch();
            }
        }, Math.max(0, when - SystemClock.uptimeMillis()), TimeUnit.MILLISECONDS);
    }
}
