// Stand-in for the audid SDK's TaskExecutor: one scheduled background thread.
package com.ta.audid.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    private static final TaskExecutor instance = new TaskExecutor();

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "audid-task");
            t.setDaemon(true);
            return t;
        }
    });

    public static TaskExecutor getInstance() {
        return instance;
    }

    /** Runs the task after delayMillis; the handler argument is not used here. */
    public Future<?> schedule(Object handler, Runnable task, long delayMillis) {
        return executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }

    public Future<?> submit(Runnable task) {
        return executor.submit(task);
    }
}
