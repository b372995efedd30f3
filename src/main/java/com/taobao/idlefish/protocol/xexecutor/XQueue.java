package com.taobao.idlefish.protocol.xexecutor;

import java.util.concurrent.Callable;

/**
 * A named queue of tasks. clear() cancels what it still holds; destory() also gives the name up.
 */
public interface XQueue {

    XFuture post(Runnable runnable);

    <T> XFuture<T> post(Callable<T> callable);

    XFuture postDelayed(Runnable runnable, long delayedMillis);

    XFuture postUI(Runnable runnable);

    <T> XFuture<T> postUI(Callable<T> callable);

    XFuture postUIDelayed(Runnable runnable, long delayMillis);

    XFuture postUIIdle(Runnable runnable);

    XFuture postUIIdle(Runnable runnable, long delayMillis);

    void clear();

    void destory();
}
