// Stand-in for the app-utils SDK's Debuggable, which can't be had: init reads whether the app is
// a debuggable build, isDebug gives it.
package com.taobao.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class Debuggable {

    private static volatile boolean sDebug;

    public static void init(Context context) {
        sDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebug() {
        return sDebug;
    }
}
