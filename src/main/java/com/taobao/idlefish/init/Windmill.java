/*
 * Initializes the Windmill runtime in one of two phases, chosen by PIFSpeed.initWindmillIdle. Both
 * entries check that flag with opposite sense, so when it returns the same value both times only
 * one of them calls initWindmill. initWindmill builds a params map with app version, app name,
 * Weex SDK version and app group, passes it with the application to AliWML, then hands the router,
 * share and nav bar service interfaces with their implementation classes to WMLServiceManager.d.
 * Each step's elapsed milliseconds are logged with the process name. Failures are rethrown in
 * debug builds and printed otherwise.
 */
package com.taobao.idlefish.init;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.idlefish.blink.ExecInit;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.protocol.speedup.PIFSpeed;
import com.taobao.idlefish.windmill.FishWMLNavServiceImpl;
import com.taobao.idlefish.windmill.WMLRouterServiceImpl;
import com.taobao.idlefish.windmill.WMLShareServiceImpl;
import com.taobao.idlefish.xmc.XModuleCenter;
import com.taobao.weex.WXEnvironment;
import com.taobao.windmill.WMLServiceManager;
import com.taobao.windmill.bundle.AliWML;
import com.taobao.windmill.service.IWMLNavBarService;
import com.taobao.windmill.service.IWMLRouterService;
import com.taobao.windmill.service.IWMLShareService;

import java.util.HashMap;
import java.util.Map;

public class Windmill {
    private static final String TAG = Windmill.class.getSimpleName();
    @ExecInit(initDepends = {"com.taobao.idlefish.protocol.env.PEnv", "com.taobao.idlefish.protocol.appinfo.PApplicationUtil"},
            phase = "idle")
    public static void initWindmillIdlePhase(Application app) {
        // A true flag runs initialization here in the idle phase.
        if (XModuleCenter.moduleForProtocol(PIFSpeed.class).initWindmillIdle()) {
            initWindmill(app);
            Log.i("Windmill", "perftrace+Windmill+"+getProcessName(app)+"=>init Windmill in idle phase!");
        }
    }
    /**
     * time1 is reset after each step, so each log line reports that step alone.
     */
    private static void initWindmill(Application app) {
        String processName = getProcessName(app);
        long time1 = System.currentTimeMillis();
        try {
            // For example, the params carry appName "FM", appGroup "AliApp", and appVersion taken
            // from PEnv.getVersion.
            Map<String, Object> params = new HashMap<>();
            params.put("appVersion", XModuleCenter.moduleForProtocol(PEnv.class).getVersion());
            params.put("appName","FM");
            params.put("weexVersion", WXEnvironment.WXSDK_VERSION);
            params.put("appGroup", "AliApp");
            Log.i("Windmill", "perftrace+Windmill+"+processName+"==>step1 cost=" + (System.currentTimeMillis()-time1));
            time1 = System.currentTimeMillis();
            AliWML.a().a(app, params);
            Log.i("Windmill", "perftrace+Windmill+"+processName+"==>step2 cost=" + (System.currentTimeMillis()-time1));
            time1 = System.currentTimeMillis();
            WMLServiceManager.d(IWMLRouterService.class, WMLRouterServiceImpl.class);
            Log.i("Windmill", "perftrace+Windmill+"+processName+"==>step3 cost=" + (System.currentTimeMillis()-time1));
            time1 = System.currentTimeMillis();
            WMLServiceManager.d(IWMLShareService.class, WMLShareServiceImpl.class);
            Log.i("Windmill", "perftrace+Windmill+"+processName+"==>step4 cost=" + (System.currentTimeMillis()-time1));
            time1 = System.currentTimeMillis();
            WMLServiceManager.d(IWMLNavBarService.class, FishWMLNavServiceImpl.class);
            Log.i("Windmill", "perftrace+Windmill+"+processName+"==>step4 cost=" + (System.currentTimeMillis()-time1));
        } catch (Throwable e) {
            if (XModuleCenter.isDebug()) {
                throw new RuntimeException(e);
            } else {
                e.printStackTrace();
            }
        }
    }
    /**
     * Matches this process's pid against the running app processes; returns null when none
     * matches, which then shows as "null" in the log text.
     */
    private static String getProcessName(Application cxt) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }
    @ExecInit(initDepends = {"com.taobao.idlefish.protocol.env.PEnv", "com.taobao.idlefish.protocol.appinfo.PApplicationUtil"},
            phase = "interactive")
    public static void init(Application app) {
        // A false flag initializes here in the interactive phase instead of waiting for idle.
        if (!XModuleCenter.moduleForProtocol(PIFSpeed.class).initWindmillIdle()) {
            initWindmill(app);
            Log.i("Windmill", "perftrace+Windmill+"+getProcessName(app)+"=>init Windmill in interactive phase!");
        }
    }
}
