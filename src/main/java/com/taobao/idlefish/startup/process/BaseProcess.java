/*
 * Fallback process type for any app process whose name matches no other case in
 * FishProcess.instance; its onCreate does nothing.
 */
package com.taobao.idlefish.startup.process;

import android.app.Application;
import android.util.Log;

import com.taobao.idlefish.recovery.Tools;

public class BaseProcess extends FishProcess implements Thread.UncaughtExceptionHandler {

    protected BaseProcess(Application app, String name) {
        super(app, name);
    }

    @Override
    protected void onCreate() {
    }


    /**
     * Returns at once without an Application; otherwise logs and reports the crash, and a failure
     * while reporting is only logged.
     */
    public void uncaughtException(Thread thread, Throwable ex) {
        if (mApp == null) return;
        try {
            Tools.exception("BaseProcess exception ", ex);
            Tools.reportCrashData(mApp, "BaseProcess exception! " + Log.getStackTraceString(ex));
        } catch (Throwable ex1) {
            Log.e("IdleFish", "BaseProcess restart App exception:\n" + Log.getStackTraceString(ex1));
        }
    }


}
