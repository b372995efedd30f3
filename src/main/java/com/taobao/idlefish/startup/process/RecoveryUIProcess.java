/*
 * Process type for the recovery UI, where onCreate only installs the crash handler. On an uncaught
 * exception it reports the crash, kills every other running process of this package and then
 * itself.
 */
package com.taobao.idlefish.startup.process;

import android.app.ActivityManager;
import android.app.Application;
import android.util.Log;

import com.taobao.idlefish.recovery.Tools;

import java.util.List;

public class RecoveryUIProcess extends FishProcess implements Thread.UncaughtExceptionHandler {

    protected RecoveryUIProcess(Application app, String name) {
        super(app, name);
    }

    @Override
    protected void onCreate() {
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void uncaughtException(Thread thread, Throwable ex) {
        if (mApp == null) return;
        try {
            Tools.exception("RecoveryUIProcess exception ", ex);
            Tools.reportCrashData(mApp, "RecoveryUIProcess exception! " + Log.getStackTraceString(ex));
            String pkg = mApp.getPackageName();
            int selfPid = android.os.Process.myPid();
            List<ActivityManager.RunningAppProcessInfo> apis = ((ActivityManager) mApp.getSystemService("activity")).getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo api : apis) {
                // startsWith(pkg) matches the main process and its ':'-suffixed processes; selfPid
                // is skipped so the loop finishes before this process kills itself.
                if (api.processName.startsWith(pkg) && api.pid != selfPid) {
                    android.os.Process.killProcess(api.pid);
                }
            }

            // If any earlier step throws, the failure is only logged and the process is not killed
            // here.
            android.os.Process.killProcess(android.os.Process.myPid());

        } catch (Throwable ex1) {
            Log.e("IdleFish", "RecoveryUIProcess restart App exception:\n" + Log.getStackTraceString(ex1));
        }

    }


}
