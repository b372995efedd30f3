// Stand-in for the audid SDK's AppInfoUtils: facts about the running app.
package com.ta.audid.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;

public class AppInfoUtils {
    public static String getAppVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** 1 when the app is debuggable, else 0. */
    public static int getAppFlag(Context context) {
        ApplicationInfo ai = context.getApplicationInfo();
        return ai != null && (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? 1 : 0;
    }

    public static String getCurProcessName(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // getRunningAppProcesses can return null; the loop then throws, the catch ignores it
            // and the package name is returned instead.
            for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
                if (p.pid == Process.myPid()) {
                    return p.processName;
                }
            }
        } catch (Exception e) {
            // fall through
        }
        return context.getPackageName();
    }

    /** The package name is the app's extra information. */
    public static String getAppExtra(Context context) {
        return context.getPackageName();
    }
}
