/*
 * Front end of a task scheduler. Each instance posts work through shared collaborators: an
 * immediate executor, a delayed executor, a UI executor and a TaskManager that tags each task with
 * this instance's groups. The no-argument constructor takes these from XScheduler's root executor.
 * bindActivity and getQueue return copies that share the same executors but carry group names, so
 * the tasks they post can later be cancelled together by clear, destory or onDestoryActivity.
 * Delayed tasks are submitted at once and also scheduled at an uptime deadline on the delayed
 * executor. Named queues are cached in XScheduler under "name#binding" keys.
 */
package com.taobao.idlefish.xexecutor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.idlefish.blink.FishModule;
import com.idlefish.blink.ModuleInit;
import com.taobao.idlefish.protocol.xexecutor.PExecutor;
import com.taobao.idlefish.protocol.xexecutor.XFuture;
import com.taobao.idlefish.protocol.xexecutor.XQueue;
import com.taobao.idlefish.protocol.xexecutor.flow.XFlow;
import com.taobao.idlefish.xframework.archive.NoProguard;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

@FishModule(protocol = "com.taobao.idlefish.protocol.xexecutor.PExecutor")
public class XExecutor implements PExecutor, XQueue, ActivityBindedListener, NoProguard {

    private ImmExecutor mImmExecutor;

    private DelayedExecutor mDelayedExecutor;

    private UIExecutor mUIExecutor;

    private TaskManager mTaskManager;

    /**
     * Group names attached to each task this instance creates. It is null on an instance built by
     * the constructors, so such an instance's tasks carry no group and clear cancels none of them
     * by group.
     */
    private HashSet<String> mGroups;

    private String mAppont = null;

    /**
     * Activity group this instance is bound to, or null when unbound. It forms the suffix of queue
     * keys and names the group that clear and destory skip.
     */
    private String mBindedActivity;

    /**
     * Shares the executors and task manager of XScheduler's root instance; groups and binding
     * start unset.
     */
    public XExecutor() {
        this(XScheduler.getInstance().getRootExecutor());
    }

    /**
     * Copies only the four shared collaborators, not the groups, binding or appoint; callers set
     * those afterwards.
     */
    XExecutor(XExecutor clone) {
        this(clone.mImmExecutor, clone.mDelayedExecutor, clone.mUIExecutor, clone.mTaskManager);
    }

    XExecutor(ImmExecutor imm, DelayedExecutor delayed, UIExecutor ui, TaskManager tm) {
        this.mImmExecutor = imm;
        this.mDelayedExecutor = delayed;
        this.mUIExecutor = ui;
        this.mTaskManager = tm;
    }


    @Override
    public ExecutorService asExecutorService() {
        return mImmExecutor;
    }

    @Override
    public ScheduledExecutorService asScheduledExecutorService() {
        return mDelayedExecutor;
    }

    @Override
    public PExecutor bindActivity(Activity ctx) {
        // Returns a new instance and leaves this one unchanged. Its group set holds only the
        // activity's group, not this instance's groups. If XScheduler gives an empty group name,
        // the result is unbound with an empty group set.
        String group = XScheduler.getInstance().getActivityGroup(ctx);
        XExecutor ret = new XExecutor(this);
        ret.mGroups = new HashSet<>();
        if (!TextUtils.isEmpty(group)) {
            ret.mGroups.add(group);
            ret.mBindedActivity = group;
            Tools.debug("bindActivity:" + group);
        }
        return ret;
    }

    @Override
    public void clear() {
        // Cancels the tasks of each group except the bound activity's own group, which only
        // onDestoryActivity cancels. For an instance from bindActivity, whose only group is the
        // activity group, this loop therefore cancels nothing.
        if (mGroups != null && !mGroups.isEmpty()) {
            for (String group : mGroups) {
                if (TextUtils.equals(group, mBindedActivity)) {
                    continue;
                }
                Collection<XTask> tasks = mTaskManager.getTasksByGroup(group);
                if (tasks != null && !tasks.isEmpty()) {
                    for (XTask task : tasks) {
                        task.cancel(true);
                    }
                }
            }
        }
        if (mAppont != null) {
            Collection<XTask> tasks = mTaskManager.getTasksByAppoint(mAppont);
            if (tasks != null && !tasks.isEmpty()) {
                for (XTask task : tasks) {
                    task.cancel(true);
                }
            }
        }
    }

    @Override
    public void destory() {
        clear();
        // After cancelling, each named queue this instance holds is unregistered from XScheduler,
        // again skipping the activity group. A later getQueue with the same name then creates a
        // fresh queue.
        if (mGroups != null && !mGroups.isEmpty()) {
            for (String group : mGroups) {
                if (TextUtils.equals(group, mBindedActivity)) {
                    continue;
                }
                XScheduler.getInstance().removeQueue(group);
            }
        }
        if (mAppont != null) {
            mImmExecutor.clearAppoint(mAppont);
        }
    }

    @Override
    public XFlow<Object> flow() {
        return new Flow(Object.class);
    }

    @Override
    public <V> XFlow<V> flow(Class<V> clazz) {
        return new Flow<V>(clazz);
    }

    @Override
    public Handler getHandler(String name) {
        return XHandler.obtain(name, mBindedActivity).getHandler();
    }

    @Override
    public XQueue getQueue(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // Example: name "img" on an instance bound to group G gives key "img#G", and on an unbound
        // one gives "img#null". The first call registers a child whose groups are this instance's
        // groups plus the key, so the child's clear cancels its own tasks. Later calls return the
        // cached entry, even one registered by getSingleThreadQueue, which uses the same key
        // format.
        String group = name + "#" + mBindedActivity;
        XQueue executor = XScheduler.getInstance().getQueue(group);
        if (executor == null) {
            XExecutor factory = new XExecutor(this);
            factory.mGroups = new HashSet<>();
            factory.mBindedActivity = this.mBindedActivity;
            if (this.mGroups != null) {
                factory.mGroups.addAll(this.mGroups);
            }
            factory.mGroups.add(group);
            XScheduler.getInstance().registerQueue(group, factory);
            return factory;
        }
        return executor;
    }

    @Override
    public XQueue getSingleThreadQueue(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        String group = name + "#" + mBindedActivity;
        XQueue queue = XScheduler.getInstance().getQueue(group);
        if (queue == null) {
            // Unlike getQueue, the registered queue is the XHandler obtained for this name and
            // binding.
            XHandler handler = XHandler.obtain(name, mBindedActivity);
            XScheduler.getInstance().registerQueue(group, handler);
            return handler;
        }
        return queue;
    }

    @Override
    public Object getTester(Context context) {
        return new Tester(context, mTaskManager);
    }

    @Override
    public List<Method> getTesterMethods() {
        return Arrays.asList(Tester.class.getDeclaredMethods());
    }

    @ModuleInit(process = {"main", "channel", "recoveryModel", "triver"}, initDepends = {"com.taobao.idlefish.protocol.env.PEnv"}, phase = "common")
    public void init(Application context) {
        Tools.debug("XExecutor init" + context);
    }


    /**
     * Returns false unless className equals the bound group. Unlike clear, it cancels the tasks of
     * every group, including the activity group, but it does not unregister queues.
     */
    public boolean onDestoryActivity(String className) {
        if (!TextUtils.equals(className, mBindedActivity)) {
            return false;
        }

        if (mGroups != null && !mGroups.isEmpty()) {
            for (String group : mGroups) {

                Collection<XTask> tasks = mTaskManager.getTasksByGroup(group);
                if (tasks != null && !tasks.isEmpty()) {
                    for (XTask task : tasks) {
                        task.cancel(true);
                    }
                }
            }
        }
        if (mAppont != null) {
            Collection<XTask> tasks = mTaskManager.getTasksByAppoint(mAppont);
            if (tasks != null && !tasks.isEmpty()) {
                for (XTask task : tasks) {
                    task.cancel(true);
                }
            }
            mImmExecutor.clearAppoint(mAppont);
            return true;
        }

        return true;
    }

    @Override
    public XFuture post(Runnable runnable) {
        return run(runnable);
    }

    @Override
    public <T> XFuture<T> post(Callable<T> callable) {
        return run(callable);
    }

    @Override
    public XFuture postDelayed(Runnable runnable, long delayedMillis) {
        return runDelayed(runnable, delayedMillis);
    }

    @Override
    public XFuture postUI(Runnable runnable) {
        return runOnUI(runnable);
    }

    @Override
    public <T> XFuture<T> postUI(Callable<T> callable) {
        return runOnUI(callable);
    }

    @Override
    public XFuture postUIDelayed(Runnable runnable, long delayMillis) {
        return runOnUIDelayed(runnable, delayMillis);
    }

    @Override
    public XFuture postUIIdle(Runnable runnable) {
        return runOnUIIdle(runnable);
    }

    @Override
    public XFuture postUIIdle(Runnable runnable, long delayMillis) {
        return runOnUIIdle(runnable, delayMillis);
    }


    @Override
    public XFuture run(Runnable runnable) {
        // The third argument is the start time that runDelayed fills in; 0 here means no delay.
        // The task itself is returned as the future.
        ImmTask task = mTaskManager.createImmTask(runnable, 0, 0, 500, mAppont, mGroups);
        mImmExecutor.submit(task);
        return task;
    }

    @Override
    public <V> XFuture<V> run(Callable<V> callable) {
        ImmTask task = mTaskManager.createImmTask(callable, 0, 0, 500, mAppont, mGroups);
        mImmExecutor.submit(task);
        return task;
    }

    /**
     * Each task is made conditional on the empty "before" task, and the empty "after" task is made
     * conditional on each task. "before" is submitted only after everything else is queued, and
     * "after" is returned as the future for the whole batch. An empty list yields an "after" with
     * no conditions.
     */
    @Override
    public XFuture runAll(List<Runnable> runnables) {
        ImmTask before = mTaskManager.createEmptyTask();
        ImmTask after = mTaskManager.createEmptyTask();
        for (Runnable run : runnables) {
            ImmTask task = mTaskManager.createImmTask(run, 0, 0, 500, mAppont, mGroups);
            task.conditionOn(before);
            after.conditionOn(task);

            mImmExecutor.submit(task);
        }
        mImmExecutor.submit(after);
        mImmExecutor.submit(before);
        return after;
    }

    @Override
    public XFuture runAll(Runnable... runnables) {
        ImmTask before = mTaskManager.createEmptyTask();
        ImmTask after = mTaskManager.createEmptyTask();
        for (Runnable run : runnables) {
            ImmTask task = mTaskManager.createImmTask(run, 0, 0, 500, mAppont, mGroups);
            task.conditionOn(before);
            after.conditionOn(task);

            mImmExecutor.submit(task);
        }
        mImmExecutor.submit(after);
        mImmExecutor.submit(before);
        return after;
    }

    @Override
    public XFuture runDelayed(Runnable runnable, long delayedMillis) {
        // Example: a delay of 2000 at uptime 10000 gives a deadline of 12000. The deadline uses
        // the uptime clock, which does not count deep sleep. The task is both submitted to the
        // immediate executor and scheduled at that time on the delayed executor.
        long when = SystemClock.uptimeMillis() + delayedMillis;
        ImmTask task = mTaskManager.createImmTask(runnable, 0, when, 500, mAppont, mGroups);
        mImmExecutor.submit(task);
        mDelayedExecutor.scheduleAt(when, task);
        return task;
    }

    @Override
    public <V> XFuture<V> runDelayed(Callable<V> callable, long delayedMillis) {
        long when = SystemClock.uptimeMillis() + delayedMillis;
        ImmTask task = mTaskManager.createImmTask(callable, 0, when, 500, mAppont, mGroups);
        mImmExecutor.submit(task);
        mDelayedExecutor.scheduleAt(when, task);
        return task;
    }

    @Override
    public XFuture runIdle(Runnable runnable) {
        // Same as run, except that 99 instead of 500 is passed to createImmTask.
        ImmTask task = mTaskManager.createImmTask(runnable, 0, 0, 99, mAppont, mGroups);
        mImmExecutor.submit(task);
        return task;
    }

    @Override
    public <V> XFuture<V> runIdle(Callable<V> callable) {
        ImmTask task = mTaskManager.createImmTask(callable, 0, 0, 99, mAppont, mGroups);
        mImmExecutor.submit(task);
        return task;
    }

    @Override
    public void runLoop(final Runnable runnable) {
        // A null runnable is ignored. Otherwise each call starts a new XThread named after the
        // runnable's class, and nothing is returned to track it.
        if (runnable == null) {
            return;
        }
        new XThread("XThread-Looping-" + runnable.getClass().getName(), runnable).start();
    }

    @Override
    public XFuture runOnUI(Runnable runnable) {
        UITask task = mTaskManager.createUITask(runnable, mUIExecutor, 0, mGroups);
        // A UI task that has wait conditions goes through the immediate executor; one with none is
        // handed straight to the UI executor. createUITask receives no appoint, unlike background
        // tasks.
        if (task.waitCond() != null && !task.waitCond().isEmpty()) {
            mImmExecutor.submit(task);

        } else {
            mUIExecutor.run(task);
        }
        return task;
    }

    @Override
    public <V> XFuture<V> runOnUI(Callable<V> callable) {
        UITask task = mTaskManager.createUITask(callable, mUIExecutor, 0, mGroups);
        if (task.waitCond() != null && !task.waitCond().isEmpty()) {
            mImmExecutor.submit(task);
        } else {
            mUIExecutor.run(task);
        }
        return task;
    }

    @Override
    public XFuture runOnUIDelayed(Runnable runnable, long delayedMillis) {
        long when = SystemClock.uptimeMillis() + delayedMillis;
        UITask task = mTaskManager.createUITask(runnable, mUIExecutor, when, mGroups);
        // With wait conditions, the delay is kept through the absolute deadline and scheduleAt, as
        // in runDelayed. Without them, the UI executor receives the relative delay instead.
        if (task.waitCond() != null && !task.waitCond().isEmpty()) {
            mImmExecutor.submit(task);
            mDelayedExecutor.scheduleAt(when, task);
        } else {
            mUIExecutor.runDelayed(task, delayedMillis);
        }
        return task;
    }

    @Override
    public XFuture runOnUIIdle(Runnable runnable) {
        IdleUITask task = mTaskManager.createIdleUITask(runnable, mUIExecutor, 0, mGroups);
        mUIExecutor.runIdle(task);
        return task;
    }

    @Override
    public XFuture runOnUIIdle(Runnable runnable, long timeout) {
        IdleUITask task = mTaskManager.createIdleUITask(runnable, mUIExecutor, 0L, mGroups);
        // The timeout goes only to runIdle; the task itself is created with time 0.
        mUIExecutor.runIdle(task, timeout);
        return task;
    }

    /**
     * Dispatches an existing task again according to its type. An ImmTask is resubmitted and
     * rescheduled only while its deadline is still ahead: a deadline of 12000 at uptime 11000 is
     * scheduled again, while at uptime 13000 it is only submitted. An IdleUITask goes back to the
     * UI idle path. Any other runnable is wrapped as a new ordinary task through run.
     */
    XFuture runTask(Runnable runnable) {
        if (runnable instanceof ImmTask) {
            ImmTask task = (ImmTask) runnable;
            mImmExecutor.submit(task);
            if (task.when() > SystemClock.uptimeMillis()) {
                mDelayedExecutor.scheduleAt(task.when(), task);
            }
            return task;
        } else if (runnable instanceof IdleUITask) {
            IdleUITask task = (IdleUITask) runnable;
            mUIExecutor.runIdle(task);

            return task;
        }
        return run(runnable);
    }
}
