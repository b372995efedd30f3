/*
 * Stand-in for the splash ad SDK's LogUtils (com.alimm.xadsdk): logs to logcat.
 */
package com.alimm.xadsdk.base.utils;

import android.util.Log;

public class LogUtils {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
