/*
 * Setup for the ':triver' process: after installing itself as the crash handler it prepares
 * FishBlink and at once runs the INTERACTIVE phase sequentially; a crash is logged, reported and
 * ends the process.
 */
package com.taobao.idlefish.startup.process;

import android.app.Application;
import android.util.Log;

import com.idlefish.blink.Phase;
import com.taobao.idlefish.startup.blink.FishBlink;
import com.taobao.idlefish.xframework.util.RunTimeUtil;

public class TRiverProcess extends FishProcess implements Thread.UncaughtExceptionHandler {
    TRiverProcess(Application mApplication, String processName) {
        super(mApplication, processName);
    }


    @Override
    protected void onCreate () {
        Thread.setDefaultUncaughtExceptionHandler(this);

        FishBlink.prepare(mApp, mName);
        // Relies on prepare having set FishBlink.sFishBlink first.
        FishBlink.sFishBlink.mEngine.execSequential(Phase.INTERACTIVE.name);
    }



    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("idlefish","TRiver Process crash:\n" + Log.getStackTraceString(ex));
        RunTimeUtil.reportError("TRiverProcess uncaughtException ", ex);
        // 杀死进程
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
