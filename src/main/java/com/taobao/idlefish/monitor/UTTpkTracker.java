/*
 * Forwards page enter and leave events to the PTBS module, and does nothing while that module is
 * not yet ready, so calls made before it is ready are dropped rather than queued.
 */
package com.taobao.idlefish.monitor;

import android.app.Activity;

import com.taobao.idlefish.protocol.tbs.PTBS;
import com.taobao.idlefish.xmc.XModuleCenter;

/**
 * 页面进入/离开埋点，ActivityLifecycleMonitor 在每个 Activity 的 resume/pause 时调用
 */
class UTTpkTracker {

    static void trackPageAppear(Activity activity) {
        if (XModuleCenter.moduleReady(PTBS.class)) {
            XModuleCenter.moduleForProtocol(PTBS.class).enterActivity(activity);
        }
    }

    static void trackPageDisappear(Activity activity) {
        if (XModuleCenter.moduleReady(PTBS.class)) {
            XModuleCenter.moduleForProtocol(PTBS.class).leaveActivity(activity);
        }
    }
}
