/*
 * Process type for both the channel process and the Blink check process: onCreate installs this
 * object as the default uncaught-exception handler before preparing FishBlink for this process
 * name, so crashes during preparation reach it.
 */
package com.taobao.idlefish.startup.process;

import android.app.Application;
import android.util.Log;

import com.taobao.idlefish.startup.blink.FishBlink;
import com.taobao.idlefish.xframework.util.RunTimeUtil;

public class ChannelProcess extends FishProcess implements Thread.UncaughtExceptionHandler {
    ChannelProcess(Application mApplication, String processName) {
        super(mApplication, processName);
    }


    @Override
    protected void onCreate () {
        Thread.setDefaultUncaughtExceptionHandler(this);

        FishBlink.prepare(mApp, mName);
    }



    /**
     * Logs and reports the crash, then kills its own process rather than passing the exception on.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("idlefish","Channel Process crash:\n" + Log.getStackTraceString(ex));
        RunTimeUtil.reportError("ChannelProcess uncaughtException ", ex);
        // 杀死进程
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
