// Stand-in for the audid SDK's logger: hands on to android.util.Log.
package com.ta.audid.utils;

import android.util.Log;

public class UtdidLogger {
    private static final String TAG = "Utdid";
    private static boolean debug = false;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void d(String msg, Throwable e) {
        if (debug) {
            Log.d(TAG, msg, e);
        }
    }

    public static void l(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    public static void w(String tag, String msg, Throwable e) {
        // Warnings are written even when debug is off, under a tag such as Utdid.DbManager.
        Log.w(TAG + "." + tag, msg, e);
    }
}
