/*
 * Registry of single-threaded queues, keyed by name plus bound activity; obtain returns the cached
 * instance or creates one with its own started HandlerThread. post calls wrap work in a Posted
 * future, so it can be removed from the handler and cancelled. postUI variants hand work to the
 * root executor's main-thread methods. destory clears pending work, quits the thread and removes
 * the queue from both this registry and XScheduler. onDestoryActivity does the same, but only for
 * the matching activity.
 */
package com.taobao.idlefish.xexecutor;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.taobao.idlefish.protocol.xexecutor.XFuture;
import com.taobao.idlefish.protocol.xexecutor.XQueue;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * A queue with one thread of its own, so its tasks run one at a time in order. One per name and
 * bound activity; its UI posts go through the shared executor.
 */
public class XHandler implements XQueue, ActivityBindedListener {
    /**
     * Guarded by the XHandler class lock: obtain is static synchronized, and destory locks
     * XHandler.class.
     */
    private static final Map<String, XHandler> HANDLERS = new HashMap<>();

    private final String key;
    private final String bindedActivity;
    private final HandlerThread thread;
    private final Handler handler;

    private XHandler(String name, String bindedActivity) {
        // A null activity still forms a key, for example "net#null", because string concatenation
        // prints null.
        this.key = name + "#" + bindedActivity;
        this.bindedActivity = bindedActivity;
        this.thread = new HandlerThread("XHandler-" + key);
        // The thread is started before getLooper, which waits until the thread's looper exists.
        this.thread.start();
        this.handler = new Handler(thread.getLooper());
    }

    /**
     * The same name and activity give the same instance, so their tasks share one thread and run
     * in post order.
     */
    public static synchronized XHandler obtain(String name, String bindedActivity) {
        String key = name + "#" + bindedActivity;
        XHandler handler = HANDLERS.get(key);
        if (handler == null) {
            handler = new XHandler(name, bindedActivity);
            HANDLERS.put(key, handler);
        }
        return handler;
    }

    public Handler getHandler() {
        return handler;
    }

    private class Posted<T> extends FutureTask<T> implements XFuture<T> {
        Posted(Callable<T> callable) {
            super(callable);
        }

        @Override
        public boolean cancel() {
            // Removing the callback first drops a post that is still queued; cancel(false) then
            // marks the future cancelled without interrupting a run in progress.
            handler.removeCallbacks(this);
            return cancel(false);
        }
    }

    @Override
    public XFuture post(Runnable runnable) {
        return post(Executors.callable(runnable));
    }

    @Override
    public <T> XFuture<T> post(Callable<T> callable) {
        Posted<T> posted = new Posted<>(callable);
        handler.post(posted);
        return posted;
    }

    @Override
    public XFuture postDelayed(Runnable runnable, long delayedMillis) {
        Posted<Object> posted = new Posted<>(Executors.callable(runnable));
        // The handler measures the delay from now, on the uptime clock.
        handler.postDelayed(posted, delayedMillis);
        return posted;
    }

    @Override
    public XFuture postUI(Runnable runnable) {
        // Runs on the main thread through the root executor, not on this queue's thread, so it has
        // no ordering with post calls.
        return XScheduler.getInstance().getRootExecutor().runOnUI(runnable);
    }

    @Override
    public <T> XFuture<T> postUI(Callable<T> callable) {
        return XScheduler.getInstance().getRootExecutor().runOnUI(callable);
    }

    @Override
    public XFuture postUIDelayed(Runnable runnable, long delayMillis) {
        return XScheduler.getInstance().getRootExecutor().runOnUIDelayed(runnable, delayMillis);
    }

    @Override
    public XFuture postUIIdle(Runnable runnable) {
        return XScheduler.getInstance().getRootExecutor().runOnUIIdle(runnable);
    }

    @Override
    public XFuture postUIIdle(Runnable runnable, long delayMillis) {
        return XScheduler.getInstance().getRootExecutor().runOnUIIdle(runnable, delayMillis);
    }

    @Override
    public void clear() {
        // A null token removes every callback and message, including any posted directly through
        // getHandler.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void destory() {
        clear();
        // quitSafely ends the looper once messages already due are delivered; because clear ran
        // first, nothing queued is left to deliver.
        thread.quitSafely();
        synchronized (XHandler.class) {
            HANDLERS.remove(key);
        }
        XScheduler.getInstance().removeQueue(key);
    }

    @Override
    public boolean onDestoryActivity(String className) {
        // Only the queue bound to the destroyed activity is torn down; true tells the caller that
        // this queue matched.
        if (!TextUtils.equals(className, bindedActivity)) {
            return false;
        }
        destory();
        return true;
    }
}
