/*
 * Tracks page views by hooking into the lifecycle of every activity in the process. It is set up
 * during the interactive phase in the main and triver processes, after the tracking, environment,
 * share, remote-config and activity-lifecycle modules. A resumed activity is reported as a page
 * appearing and a paused one as a page disappearing. The other activity callbacks and the app
 * front/background callbacks do nothing. Each call to init adds another set of registrations.
 */
package com.taobao.idlefish.monitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.idlefish.blink.ExecInit;
import com.taobao.idlefish.protocol.lifecycle.PActivityLifecycleContext;
import com.taobao.idlefish.xmc.XModuleCenter;

public class ActivityLifecycleMonitor {
    @ExecInit(initDepends = {"com.taobao.idlefish.protocol.tbs.PTBS", "com.taobao.idlefish.protocol.env.PEnv", "com.taobao.idlefish.protocol.share.PShare", "com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs", "com.taobao.idlefish.protocol.lifecycle.PActivityLifecycleContext"}, phase = "interactive", process = {"main", "triver"})
    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(final Activity activity, final Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            // Resume and pause come in pairs for each activity, so every appear report is followed
            // by a disappear report when the activity leaves the foreground.
            @Override
            public void onActivityResumed(Activity activity) {
                UTTpkTracker.trackPageAppear(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                UTTpkTracker.trackPageDisappear(activity);
            }

            @Override
            public void onActivityStopped(final Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // Needs the lifecycle-context module to be ready, which is why that module is listed in
        // initDepends. Both callbacks are currently empty.
        XModuleCenter.moduleForProtocol(PActivityLifecycleContext.class).registerAppLifecycleCallbacks(new PActivityLifecycleContext.AppLifecycleCallback() {
            @Override
            public void onSwitchFrontground(Application application, Activity activity) {
            }

            @Override
            public void onSwitchBackground(Application application, Activity activity) {
            }
        });
    }
}
