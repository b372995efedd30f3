package com.taobao.idlefish.xexecutor;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A background task that waits for the tasks it is conditioned on and, when it has a time, for
 * that time to arrive.
 */
public class ImmTask<V> extends XTask<V> {
    private final Set<XTask> waitCond = new CopyOnWriteArraySet<>();
    private volatile boolean due;

    ImmTask(TaskManager manager, Callable<V> callable, long when, int priority, String appoint, Set<String> groups) {
        super(manager, callable, when, priority, appoint, groups);
        due = when <= 0;
    }

    public void conditionOn(XTask task) {
        waitCond.add(task);
    }

    public Set<XTask> waitCond() {
        return waitCond;
    }

    /** Its time has come; the DelayedExecutor calls this at when. */
    void arrive() {
        due = true;
    }

    boolean ready() {
        if (!due) {
            return false;
        }
        for (XTask task : waitCond) {
            if (!task.isDone()) {
                return false;
            }
        }
        return true;
    }
}
