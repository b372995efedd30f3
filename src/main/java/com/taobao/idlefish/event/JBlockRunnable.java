package com.taobao.idlefish.event;

import android.os.Handler;
import android.os.SystemClock;

/**
 * Runs a runnable on a handler's thread while the posting thread waits for it, at most the timeout
 * (0: without limit).
 */
class JBlockRunnable implements Runnable {
    private final Runnable task;
    private boolean done;

    JBlockRunnable(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.run();
        } finally {
            synchronized (this) {
                done = true;
                notifyAll();
            }
        }
    }

    /**
     * False when the handler refused the post or the runnable did not finish in time.
     */
    public boolean postAndWait(Handler handler, long timeout) {
        if (!handler.post(this)) {
            return false;
        }
        synchronized (this) {
            long deadline = SystemClock.uptimeMillis() + timeout;
            while (!done) {
                long left = timeout > 0 ? deadline - SystemClock.uptimeMillis() : 0;
                if (timeout > 0 && left <= 0) {
                    return false;
                }
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
        return true;
    }
}
