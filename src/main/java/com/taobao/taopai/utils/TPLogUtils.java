/*
 * Writes to the Android log at debug, info, warning or error level, all under the tag TaoPai, so
 * one logcat filter catches the module.
 */
package com.taobao.taopai.utils;

import android.util.Log;

/**
 * The media module's log.
 */
public class TPLogUtils {

    private static final String TAG = "TaoPai";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
