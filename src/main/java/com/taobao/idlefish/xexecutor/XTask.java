/*
 * Wraps a Callable in a FutureTask so it can be submitted as a Runnable and cancelled as an
 * XFuture. It carries the scheduling data (time, priority, appointment, groups) that the
 * TaskManager reads. It reports itself to its manager through onTaskDone whether it finishes by
 * running or by a successful cancel, so the manager can stop tracking it.
 */
package com.taobao.idlefish.xexecutor;

import com.taobao.idlefish.protocol.xexecutor.XFuture;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * A task the TaskManager tracks by its groups and appointment until it has run or is cancelled.
 * It runs at most once.
 */
public class XTask<V> implements Runnable, XFuture<V> {
    private final FutureTask<V> future;
    private final TaskManager manager;
    final long when;
    final int priority;
    final String appoint;
    final Set<String> groups;

    XTask(TaskManager manager, Callable<V> callable, long when, int priority, String appoint, Set<String> groups) {
        this.future = new FutureTask<>(callable);
        this.manager = manager;
        this.when = when;
        this.priority = priority;
        this.appoint = appoint;
        this.groups = groups;
    }

    @Override
    public void run() {
        // FutureTask ignores a run after completion or cancellation, but onTaskDone below is still
        // reached in that case.
        future.run();
        if (manager != null) {
            manager.onTaskDone(this);
        }
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        boolean cancelled = future.cancel(mayInterruptIfRunning);
        // Only a successful cancel notifies the manager; a task that already finished or was
        // cancelled returns false and was reported then.
        if (cancelled && manager != null) {
            manager.onTaskDone(this);
        }
        return cancelled;
    }

    @Override
    public boolean cancel() {
        return cancel(false);
    }

    public boolean isDone() {
        return future.isDone();
    }

    public long when() {
        return when;
    }
}
