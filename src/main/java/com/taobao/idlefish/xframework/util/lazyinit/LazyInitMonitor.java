package com.taobao.idlefish.xframework.util.lazyinit;

import android.util.Log;

import com.taobao.idlefish.xframework.util.lazyinit.flink.FlinkInitializer;

/**
 * Waits for a lazily set-up ILazyInitializer: awaitInit returns once it reports initialized.
 */
public class LazyInitMonitor {

    private static final long POLL_MS = 5;

    private final ILazyInitializer mInitializer;
    private Runnable mRunner;

    private LazyInitMonitor(ILazyInitializer initializer) {
        mInitializer = initializer;
    }

    public static LazyInitMonitor of(ILazyInitializer initializer) {
        return new LazyInitMonitor(initializer);
    }

    /**
     * A monitor whose run sets the initializer up on the calling thread.
     */
    public static LazyInitMonitor with(FlinkInitializer initializer) {
        LazyInitMonitor monitor = new LazyInitMonitor(initializer);
        monitor.mRunner = initializer;
        return monitor;
    }

    /**
     * Sets the initializer up now, unless it already is.
     */
    public void run() {
        if (mInitializer.initialized()) {
            return;
        }
        long start = System.currentTimeMillis();
        mRunner.run();
        Log.i("LazyInitMonitor", mInitializer.tag() + " ran " + (System.currentTimeMillis() - start) + "ms");
    }

    public void awaitInit() {
        if (mInitializer.initialized()) {
            return;
        }
        long start = System.currentTimeMillis();
        while (!mInitializer.initialized()) {
            try {
                Thread.sleep(POLL_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        Log.i("LazyInitMonitor", mInitializer.tag() + " waited " + (System.currentTimeMillis() - start) + "ms");
    }
}
