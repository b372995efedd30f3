/*
 * Holds one process-wide scheduler that builds the shared executor stack on first use and keeps a
 * map of named task queues. The first getRootExecutor call creates one ImmExecutor and shares it
 * with a DelayedExecutor, adds a UI executor and a TaskManager, and registers this object for
 * activity lifecycle callbacks. Queues are registered and looked up by group name. When an
 * activity is destroyed, each queue that is an ActivityBindedListener is given the activity's
 * class name and is dropped from the map if it returns true.
 */
package com.taobao.idlefish.xexecutor;

import android.app.Activity;
import android.app.Application;

import com.taobao.idlefish.protocol.lifecycle.PActivityLifecycleAdapter;
import com.taobao.idlefish.protocol.xexecutor.XQueue;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Owns the shared executors and the named queues. When an activity is destroyed, the queues bound
 * to it cancel their tasks and are dropped.
 */
public class XScheduler extends PActivityLifecycleAdapter {
    private static final XScheduler INSTANCE = new XScheduler();

    private final Map<String, XQueue> queues = new ConcurrentHashMap<>();
    private XExecutor root;

    public static XScheduler getInstance() {
        return INSTANCE;
    }

    public synchronized XExecutor getRootExecutor() {
        if (root == null) {
            // Thread count is clamped to 2..4: one processor gives 2, and eight processors give 4.
            ImmExecutor imm = new ImmExecutor(Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors())));
            root = new XExecutor(imm, new DelayedExecutor(imm), new UIExecutor(), new TaskManager());
            // Registration happens only in this first call; if the application is null at that
            // moment, the callbacks are not registered by any later call.
            Application app = XModuleCenter.getApplication();
            if (app != null) {
                app.registerActivityLifecycleCallbacks(this);
            }
        }
        return root;
    }

    public String getActivityGroup(Activity activity) {
        // The group is the class name, so all instances of one activity class share a group.
        return activity == null ? null : activity.getClass().getName();
    }

    public XQueue getQueue(String group) {
        return queues.get(group);
    }

    public void registerQueue(String group, XQueue queue) {
        queues.put(group, queue);
    }

    public void removeQueue(String group) {
        queues.remove(group);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        String className = getActivityGroup(activity);
        // Removal goes through the iterator, which ConcurrentHashMap allows while other threads
        // register or remove queues.
        Iterator<Map.Entry<String, XQueue>> it = queues.entrySet().iterator();
        while (it.hasNext()) {
            XQueue queue = it.next().getValue();
            if (queue instanceof ActivityBindedListener
                    && ((ActivityBindedListener) queue).onDestoryActivity(className)) {
                it.remove();
            }
        }
    }
}
