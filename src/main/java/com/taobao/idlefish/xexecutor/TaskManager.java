/*
 * Creates the ImmTask, UITask and IdleUITask instances and indexes each one under every group it
 * names and under its appointment, using two maps of sets. onTaskDone removes a task from both
 * indexes and drops a key once its set is empty, so the maps hold only live tasks. All index
 * access is synchronized on the manager, and lookups return copies that callers may change freely.
 * The empty task is built outside the index.
 */
package com.taobao.idlefish.xexecutor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * Makes the tasks and keeps the live ones by group and by appointment, so they can be cancelled
 * together.
 */
public class TaskManager {
    /**
     * A shared no-op body for empty tasks.
     */
    private static final Runnable EMPTY = new Runnable() {
        @Override
        public void run() {
        }
    };

    private final Map<String, Set<XTask>> byGroup = new HashMap<>();
    private final Map<String, Set<XTask>> byAppoint = new HashMap<>();

    /**
     * Creates the set the first time a key is used; adding the same task twice keeps one entry.
     */
    private static void add(Map<String, Set<XTask>> index, String key, XTask task) {
        Set<XTask> tasks = index.get(key);
        if (tasks == null) {
            tasks = new HashSet<>();
            index.put(key, tasks);
        }
        tasks.add(task);
    }

    /**
     * Removing the last task deletes the key, so a lookup for a group with no live tasks returns
     * null rather than an empty collection.
     */
    private static void remove(Map<String, Set<XTask>> index, String key, XTask task) {
        Set<XTask> tasks = index.get(key);
        if (tasks != null) {
            tasks.remove(task);
            if (tasks.isEmpty()) {
                index.remove(key);
            }
        }
    }

    /**
     * A task with null groups and a null appoint is returned without being indexed, so it never
     * counts as live.
     */
    private synchronized <T extends XTask<?>> T track(T task) {
        if (task.groups != null) {
            for (String group : task.groups) {
                add(byGroup, group, task);
            }
        }
        if (task.appoint != null) {
            add(byAppoint, task.appoint, task);
        }
        return task;
    }

    /**
     * Undoes track for the same groups and appointment; a task that was never tracked leaves the
     * maps unchanged.
     */
    synchronized void onTaskDone(XTask<?> task) {
        if (task.groups != null) {
            for (String group : task.groups) {
                remove(byGroup, group, task);
            }
        }
        if (task.appoint != null) {
            remove(byAppoint, task.appoint, task);
        }
    }

    public synchronized Collection<XTask> getTasksByGroup(String group) {
        Set<XTask> tasks = byGroup.get(group);
        // Null when the group has no live tasks; otherwise a snapshot that later changes do not
        // affect.
        return tasks == null ? null : new ArrayList<>(tasks);
    }

    public synchronized Collection<XTask> getTasksByAppoint(String appoint) {
        Set<XTask> tasks = byAppoint.get(appoint);
        return tasks == null ? null : new ArrayList<>(tasks);
    }

    /**
     * A task that sits in several groups and an appointment is counted once, because all the sets
     * merge into one HashSet: a task in groups A and B with appointment X gives 1.
     */
    synchronized int liveTaskCount() {
        Set<XTask> all = new HashSet<>();
        for (Set<XTask> tasks : byGroup.values()) {
            all.addAll(tasks);
        }
        for (Set<XTask> tasks : byAppoint.values()) {
            all.addAll(tasks);
        }
        return all.size();
    }

    public ImmTask createImmTask(Runnable runnable, int flags, long when, int priority, String appoint, Set<String> groups) {
        // Executors.callable wraps the Runnable so the task's result is null.
        return createImmTask(Executors.callable(runnable), flags, when, priority, appoint, groups);
    }

    public <V> ImmTask<V> createImmTask(Callable<V> callable, int flags, long when, int priority, String appoint, Set<String> groups) {
        return track(new ImmTask<>(this, callable, when, priority, appoint, groups));
    }

    /** A task that does nothing, for others to be conditioned on. */
    public ImmTask createEmptyTask() {
        // Built directly instead of through track, so the task is in no index. It has priority 500
        // and is due at once, since a when of 0 marks it due.
        return new ImmTask<>(this, Executors.callable(EMPTY), 0, 500, null, null);
    }

    public UITask createUITask(Runnable runnable, UIExecutor executor, long when, Set<String> groups) {
        return createUITask(Executors.callable(runnable), executor, when, groups);
    }

    public <V> UITask<V> createUITask(Callable<V> callable, UIExecutor executor, long when, Set<String> groups) {
        // The UITask constructor fixes priority 1000 and no appointment, so UI tasks are indexed
        // only by group.
        return track(new UITask<>(this, callable, executor, when, groups));
    }

    public IdleUITask createIdleUITask(Runnable runnable, UIExecutor executor, long when, Set<String> groups) {
        // The IdleUITask constructor gives priority 0 and no appointment.
        return track(new IdleUITask(this, Executors.callable(runnable), executor, when, groups));
    }
}
