/*
 * Task executor that is also an XQueue: work runs in the background, after a delay, when idle or
 * on the UI thread, and each run returns an XFuture to track it, while named queues, handlers and
 * flows group related steps.
 */
package com.taobao.idlefish.protocol.xexecutor;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.taobao.idlefish.protocol.Protocol;
import com.taobao.idlefish.protocol.xexecutor.flow.XFlow;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The app's task executor: background, delayed, idle and UI work, queues named per activity, and
 * flows of steps.
 */
public interface PExecutor extends Protocol, XQueue {

    /**
     * Exposes the executor through standard java.util.concurrent types for code that needs them.
     */
    ExecutorService asExecutorService();

    ScheduledExecutorService asScheduledExecutorService();

    /**
     * A copy whose tasks are cancelled when the activity is destroyed.
     */
    PExecutor bindActivity(Activity ctx);

    XFlow<Object> flow();

    <V> XFlow<V> flow(Class<V> clazz);

    Handler getHandler(String name);

    /**
     * Queues are looked up by name, in a general and a single-thread form.
     */
    XQueue getQueue(String name);

    XQueue getSingleThreadQueue(String name);

    Object getTester(Context context);

    List<Method> getTesterMethods();

    XFuture run(Runnable runnable);

    <V> XFuture<V> run(Callable<V> callable);

    XFuture runAll(List<Runnable> runnables);

    XFuture runAll(Runnable... runnables);

    XFuture runDelayed(Runnable runnable, long delayedMillis);

    <V> XFuture<V> runDelayed(Callable<V> callable, long delayedMillis);

    XFuture runIdle(Runnable runnable);

    <V> XFuture<V> runIdle(Callable<V> callable);

    /**
     * The only run method here that gives back no XFuture.
     */
    void runLoop(Runnable runnable);

    XFuture runOnUI(Runnable runnable);

    <V> XFuture<V> runOnUI(Callable<V> callable);

    XFuture runOnUIDelayed(Runnable runnable, long delayedMillis);

    XFuture runOnUIIdle(Runnable runnable);

    XFuture runOnUIIdle(Runnable runnable, long timeout);
}
