/*
 * Holds process-wide application data for the PApplicationUtil protocol and offers a few app-level
 * actions. initApplication, run by the module framework at startup, stores the application, its
 * FishApplicationInfo and its cache and files directory paths in static volatile fields. Each
 * field is set only while still null, so later calls keep the first values, and before init
 * getCacheDir and getFilesDir return null. getDeviceDesc builds and caches a device string.
 * exitApp closes activities and kills the process, and launcherApplication starts another
 * installed app's launcher activity.
 */
package com.taobao.idlefish.envconfig;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.idlefish.blink.FishModule;
import com.idlefish.blink.ModuleInit;
import com.taobao.idlefish.TaoBaoApplication;
import com.taobao.idlefish.protocol.appinfo.IFishApplicationInfo;
import com.taobao.idlefish.protocol.appinfo.PApplicationUtil;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.protocol.lifecycle.PActivityLifecycleContext;
import com.taobao.idlefish.protocol.login.PLogin;
import com.taobao.idlefish.xframework.util.StringUtil;
import com.taobao.idlefish.xmc.XModuleCenter;
import com.ut.device.UTDevice;

import java.util.Iterator;
import java.util.List;

@FishModule(protocol = "com.taobao.idlefish.protocol.appinfo.PApplicationUtil")
public class ApplicationUtil implements PApplicationUtil {
    private static volatile String cacheDir;
    private static volatile TaoBaoApplication application;
    private static volatile FishApplicationInfo applicationInfo;
    private static volatile String desc;
    private static volatile String filesDir;

    private static TaoBaoApplication getApplication() {
        return application;
    }

    /**
     * Before initApplication has run, nothing is cached: each call builds a new
     * FishApplicationInfo from a null application.
     */
    public FishApplicationInfo getOrCreateApplicationInfo() {
        if (applicationInfo == null) {
            return new FishApplicationInfo(application);
        }
        return applicationInfo;
    }

    @Override
    public void exitApp() {
        // Running activities are finished first. killProcess then ends the current process and
        // does not return.
        List<Activity> runningActivityList = XModuleCenter.moduleForProtocol(PActivityLifecycleContext.class).getRunningActivityList();
        if (runningActivityList != null && runningActivityList.size() > 0) {
            for (Activity activity : runningActivityList) {
                if (activity != null) {
                    activity.finish();
                }
            }
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public String getCacheDir() {
        return cacheDir;
    }

    @Override
    public String getDeviceDesc() {
        // The string is built on the first call and reused afterwards. It joins five values with
        // "&@": for example manufacturer M, model Z, release 13, utdid U and app version 1.0 give
        // "M&@Z&@13&@U&@1.0".
        if (StringUtil.isEmptyOrNullStr(desc)) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(Build.MANUFACTURER);
            stringBuilder.append("&@");
            stringBuilder.append(Build.MODEL);
            stringBuilder.append("&@");
            stringBuilder.append(Build.VERSION.RELEASE);
            stringBuilder.append("&@");
            stringBuilder.append(UTDevice.getUtdid(application));
            stringBuilder.append("&@");
            stringBuilder.append(XModuleCenter.moduleForProtocol(PEnv.class).getVersion());
            desc = stringBuilder.toString();
        }
        return desc;
    }

    @Override
    public String getFilesDir() {
        return filesDir;
    }

    @Override
    public IFishApplicationInfo getFishApplicationInfo() {
        return getOrCreateApplicationInfo();
    }

    @Override
    @ModuleInit(phase = "common", process = {"main", "channel", "recoveryModel", "kaleidoscope", "triver"})
    public void initApplication(Application application) {
        // The lock makes the null checks and assignments one step for callers on this instance, so
        // concurrent init calls on it keep a single set of values.
        synchronized (this) {
            if (this.application == null) {
                // The cast throws ClassCastException if the Application passed in is not a
                // TaoBaoApplication.
                this.application = (TaoBaoApplication) application;
            }
            if (applicationInfo == null) {
                applicationInfo = new FishApplicationInfo(this.application);
            }
            if (cacheDir == null) {
                cacheDir = application.getCacheDir().getAbsolutePath();
            }
            if (filesDir == null) {
                filesDir = application.getFilesDir().getAbsolutePath();
            }
        }
    }

    @Override
    public boolean isLogin() {
        return XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().isLogin();
    }

    @Override
    public void launcherApplication(String packageName) {
        try {
            PackageManager packageManager = getApplication().getPackageManager();
            // getPackageInfo throws NameNotFoundException when the package is not installed. The
            // catch below only prints it, and nothing is launched.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            Intent intent = new Intent("android.intent.action.MAIN", null);
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.setPackage(packageInfo.packageName);
            Iterator<ResolveInfo> iterator = packageManager.queryIntentActivities(intent, 0).iterator();
            // Only the first launcher activity that resolves for MAIN in the package is launched; if none
            // resolves, nothing is started.
            ResolveInfo resolveInfo = iterator.hasNext() ? iterator.next() : null;
            if (resolveInfo != null) {
                String launchPackage = resolveInfo.activityInfo.packageName;
                String activityName = resolveInfo.activityInfo.name;
                Intent launchIntent = new Intent();
                launchIntent.setComponent(new ComponentName(launchPackage, activityName));
                launchIntent.setAction("android.intent.action.MAIN");
                launchIntent.addCategory("android.intent.category.LAUNCHER");
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                // application context rather than from an activity.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplication().startActivity(launchIntent);
            }
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
