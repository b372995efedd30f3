/*
 * Startup and crash handling for the recovery-model process. onCreate installs this object as the
 * default uncaught-exception handler before preparing FishBlink, so crashes during preparation
 * already reach it. On a crash the handler reports the error, broadcasts a result naming the
 * action held in sHandlingAction to this app's own package, stops RecoveryService and then kills
 * its process.
 */
package com.taobao.idlefish.startup.process;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.taobao.idlefish.recovery.ModelArgs;
import com.taobao.idlefish.recovery.RecoveryService;
import com.taobao.idlefish.recovery.Tools;
import com.taobao.idlefish.startup.blink.FishBlink;
import com.taobao.idlefish.xframework.util.RunTimeUtil;

import java.util.concurrent.atomic.AtomicReference;

public class RecoveryModelProcess extends FishProcess implements Thread.UncaughtExceptionHandler {
    /**
     * Atomic so the crash handler on any thread reads the action last stored here; null when none
     * was set.
     */
    public static final AtomicReference<String> sHandlingAction = new AtomicReference<>(null);

    RecoveryModelProcess(Application mApplication, String processName) {
        super(mApplication, processName);
    }

    /**
     * Returns an empty string when the package lookup fails or yields nothing.
     */
    private String getAppVersionName(Application application) {
        PackageManager pm = application.getPackageManager();
        String appPkgName = application.getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(appPkgName, 0);
        } catch (Throwable ex) {
            Tools.exception("getAppVersion exception", ex);
        }
        if (null == packageInfo) return "";
        else return packageInfo.versionName;
    }

    @Override
    protected void onCreate() {
        Thread.setDefaultUncaughtExceptionHandler(this);

        FishBlink.prepare(mApp, mName);
    }


    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (mApp == null) return;

        try {
            Tools.exception("RecoveryModelProcess exception ", ex);

            RunTimeUtil.reportError("RecoveryModelProcess exception ", ex);

            ModelArgs result = new ModelArgs();
            result.resultForAction = sHandlingAction.get();

            Intent i = new Intent("idlefish.recovery.model.BROADCAST_CRASH");
            i.putExtra("recovery_model_result_key", result);
            // setPackage limits delivery to receivers inside this app.
            i.setPackage(mApp.getPackageName());
            mApp.sendBroadcast(i);

            mApp.stopService(new Intent(mApp, RecoveryService.class));
        } catch (Throwable ignore) {
        }
        // Runs even when reporting threw, so the process ends after every uncaught exception once
        // mApp is set.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
