/*
 * Holds submitted ImmTasks in a pending list and moves each one to the priority queue once it is
 * ready, where a higher priority runs first. dispatch runs on submit, after every task finishes,
 * and from the DelayedExecutor when a timed task comes due. Because of this, a task waiting on
 * others is checked again each time a task completes. Ready UITasks are posted to their UIExecutor
 * instead of running on the pool.
 */
package com.taobao.idlefish.xexecutor;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Background pool. Submitted tasks wait here until they are ready, then run by priority, the
 * highest first; a ready UI task goes to its UIExecutor instead.
 */
public class ImmExecutor extends ThreadPoolExecutor {

    private static final Comparator<Runnable> BY_PRIORITY = new Comparator<Runnable>() {
        @Override
        public int compare(Runnable r1, Runnable r2) {
            // The subtraction is reversed so that the larger priority sorts first: comparing 1000
            // with 500 gives -500, so the 1000 task leads. Only XTask runnables may be queued, or
            // the cast fails.
            return ((XTask) r2).priority - ((XTask) r1).priority;
        }
    };

    private final List<ImmTask> pending = new LinkedList<>();

    ImmExecutor(int threads) {
        // Core size equals max size, so the pool never grows beyond threads. 11 is only the
        // initial capacity of the unbounded queue.
        super(threads, threads, 30, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(11, BY_PRIORITY));
        // Idle threads, core threads included, stop after 30 seconds.
        allowCoreThreadTimeOut(true);
    }

    public void submit(ImmTask task) {
        synchronized (pending) {
            pending.add(task);
        }
        dispatch();
    }

    /** Starts every pending task that has become ready. */
    void dispatch() {
        // Ready tasks are collected under the lock and started outside it, so executing or posting
        // a task never holds pending.
        List<ImmTask> ready = new ArrayList<>();
        synchronized (pending) {
            Iterator<ImmTask> it = pending.iterator();
            while (it.hasNext()) {
                ImmTask task = it.next();
                // Tasks that have already finished are dropped from pending without being started.
                if (task.isDone()) {
                    it.remove();
                } else if (task.ready()) {
                    it.remove();
                    ready.add(task);
                }
            }
        }
        for (ImmTask task : ready) {
            if (task instanceof UITask) {
                ((UITask) task).uiExecutor.run((UITask) task);
            } else {
                execute(task);
            }
        }
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        // A finished task may release the tasks conditioned on it, so the pending list is scanned
        // again.
        dispatch();
    }

    /** Drops the waiting tasks of the appointment. */
    public void clearAppoint(String appoint) {
        // Removes only pending tasks; tasks already queued or running are untouched. A null
        // appoint matches the tasks that have none.
        synchronized (pending) {
            Iterator<ImmTask> it = pending.iterator();
            while (it.hasNext()) {
                if (TextUtils.equals(appoint, it.next().appoint)) {
                    it.remove();
                }
            }
        }
    }
}
