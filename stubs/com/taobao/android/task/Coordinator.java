// Stand-in for the task coordinator SDK (com.taobao.android.task), which can't be had: execute runs
// a task on its background pool.
package com.taobao.android.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Coordinator {

    private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "Coordinator");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void execute(Runnable task) {
        POOL.execute(task);
    }
}
