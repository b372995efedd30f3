/*
 * Keeps weak references to activities in one static copy-on-write list and can finish them while
 * sparing the home MainActivity. addActivity appends an entry, removeActivity drops entries by
 * identity, and both finish methods walk the list from the newest entry back to the oldest.
 * Entries whose activity has been garbage-collected are skipped but stay in the list until
 * finishAllActivities clears it.
 */
package com.taobao.idlefish.basecommon.activity;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 管理页面栈，可结束除首页外的所有页面
 */
public class WebTaskManager {

    private static WebTaskManager instance;

    /**
     * Shared by all callers through the static field; the weak references do not keep finished
     * activities in memory.
     */
    private static CopyOnWriteArrayList<WeakReference<Activity>> activities = new CopyOnWriteArrayList<WeakReference<Activity>>();

    private WebTaskManager() {
    }

    /**
     * Lazy singleton. The activity list itself is static and created when the class loads.
     */
    public static WebTaskManager getInstance() {
        if (instance == null) {
            synchronized (WebTaskManager.class) {
                if (instance == null) {
                    instance = new WebTaskManager();
                }
            }
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        if (activities == null) {
            activities = new CopyOnWriteArrayList<WeakReference<Activity>>();
        }
        activities.add(new WeakReference<Activity>(activity));
    }

    /**
     * Finishes every live activity whose component class is not the home MainActivity and that is
     * not already finishing, newest first; unlike finishAllActivities it leaves the list
     * unchanged.
     */
    public void finishActivities(int startPos) {
        int size = activities.size();
        for (int i = size - 1; i >= 0; i--) {
            if (activities.get(i) != null && activities.get(i).get() != null) {
                Activity tAct = activities.get(i).get();
                if (!tAct.getComponentName().getClassName()
                        .equals("com.taobao.fleamarket.home.activity.MainActivity")) {
                    if (!tAct.isFinishing())
                        tAct.finish();
                }
            }
        }
    }

    public void removeActivity(Activity activity) {
        // The copy-on-write iterator walks a snapshot, so removing during the loop does not throw,
        // and every entry that refers to the given activity is removed.
        for (WeakReference<Activity> tempActivity : activities) {
            if (tempActivity != null && tempActivity.get() != null && tempActivity.get() == activity) {
                activities.remove(tempActivity);
            }
        }
    }

    public void finishAllActivities() {
        int size = activities.size();
        for (int i = size - 1; i >= 0; i--) {
            if (activities.get(i) != null && activities.get(i).get() != null) {
                Activity tAct = activities.get(i).get();
                if (!tAct.getComponentName().getClassName().equals("com.taobao.fleamarket.home.activity.MainActivity")) {
                    if (!tAct.isFinishing()) {
                        tAct.finish();
                    }
                }
            }
        }
        // Empties the list, dropping the spared MainActivity entry and any collected ones as well.
        activities.clear();
    }

}
