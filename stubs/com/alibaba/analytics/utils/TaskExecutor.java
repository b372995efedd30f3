// Stand-in for the analytics SDK's TaskExecutor: one background thread.
package com.alibaba.analytics.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class TaskExecutor {
    private static final TaskExecutor instance = new TaskExecutor();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "analytics-task");
            t.setDaemon(true);
            return t;
        }
    });

    public static TaskExecutor getInstance() {
        return instance;
    }

    public Future<?> submit(Runnable task) {
        return executor.submit(task);
    }
}
