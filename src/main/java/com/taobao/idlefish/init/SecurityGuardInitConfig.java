/*
 * Initializes the SecurityGuard SDK during the common phase in the main, channel, recoveryModel
 * and triver processes. It times two steps, fetching the initializer and running it with the
 * application context, and logs each cost tagged with the process name.
 */
package com.taobao.idlefish.init;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.idlefish.blink.ExecInit;
import com.taobao.idlefish.xframework.util.Log;
import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.initialize.IInitializeComponent;

/**
 * 安全初始化
 */
public class SecurityGuardInitConfig {

        @ExecInit(phase = "common", process = {"main", "channel", "recoveryModel", "triver"})
        public static void initSecurity(Application app){
            // The name is used only in the log lines and may be null.
            String processName = getProcessName(app);
            long time1 = System.currentTimeMillis();
            IInitializeComponent initializer = SecurityGuardManager.getInitializer();
            Log.e("Security", "perftrace+Security+" + processName + "==>step1 cost=" + (System.currentTimeMillis() - time1));
            time1 = System.currentTimeMillis();
            initializer.initialize(app.getApplicationContext());
            Log.e("Security", "perftrace+Security+" + processName + "==>step2 cost=" + (System.currentTimeMillis() - time1));
        }
    /**
     * Finds the current process by matching its pid against the running app processes; returns
     * null when no entry matches.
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
}
