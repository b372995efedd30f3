/*
 * Contract for activity lifecycle tracking: top-of-stack and running activities, a background
 * check, and registration of per-activity and app-level foreground/background callbacks.
 * getCurrentActivityQ is the single-process form of getCurrentActivity, and isBackgroundQ carries
 * the same suffix beside isBackground.
 */
package com.taobao.idlefish.protocol.lifecycle;

import android.app.Activity;
import android.app.Application;

import com.taobao.idlefish.protocol.Protocol;

import java.util.List;

/**
 * 功能: activity生命周期
 */
public interface PActivityLifecycleContext extends Protocol {


    /**
     * 取栈顶Activity，兼容多进程
     */
    public Activity getCurrentActivity();

    /**
     * 取栈顶Activity，非多进程，不提倡使用
     */
    public Activity getCurrentActivityQ();

    /**
     * 取栈顶的全部Activity
     */
    public List<Activity> getCurrentActivities();

    public List<Activity> getRunningActivityList();

    public boolean isBackground();

    public boolean isBackgroundQ();

    void unregisterCallbacks(Application.ActivityLifecycleCallbacks callback);

    void registerCallbacks(Application.ActivityLifecycleCallbacks callback);

    /**
     * Receives app-wide transitions along with the Application and the activity involved in the
     * switch.
     */
    public interface AppLifecycleCallback {

        void onSwitchBackground(Application application, Activity activity);

        void onSwitchFrontground(Application application, Activity activity);

    }

    public void unregisterAppLifecycleCallbacks(AppLifecycleCallback appLifecycleCallback);

    public void registerAppLifecycleCallbacks(AppLifecycleCallback appLifecycleCallback);

    /**
     * Pairs with unregisterSyncCallbacks below, kept apart from the registerCallbacks pair.
     */
    void registerSyncCallbacks(Application.ActivityLifecycleCallbacks callback);

    void unregisterSyncCallbacks(Application.ActivityLifecycleCallbacks callback);
}
