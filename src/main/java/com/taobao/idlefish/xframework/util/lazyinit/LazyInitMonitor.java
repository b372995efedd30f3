package com.taobao.idlefish.xframework.util.lazyinit;

import android.util.Log;

/**
 * Waits for a lazily set-up ILazyInitializer: awaitInit returns once it reports initialized.
 */
public class LazyInitMonitor {

    private static final long POLL_MS = 5;

    private final ILazyInitializer mInitializer;

    private LazyInitMonitor(ILazyInitializer initializer) {
        mInitializer = initializer;
    }

    public static LazyInitMonitor of(ILazyInitializer initializer) {
        return new LazyInitMonitor(initializer);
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
