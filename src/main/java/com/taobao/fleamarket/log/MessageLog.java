package com.taobao.fleamarket.log;

import android.util.Log;

/**
 * The message module's log: each line names its module and point, then what it is about.
 */
public class MessageLog {
    private static final String TAG = "XMessage";

    public static void log(String module, String point, Object... args) {
        Log.i(TAG, line(module, point, args));
    }

    public static void logd(String module, String point, Object... args) {
        Log.d(TAG, line(module, point, args));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    private static String line(String module, String point, Object... args) {
        StringBuilder sb = new StringBuilder(module).append('|').append(point);
        for (Object arg : args) {
            sb.append('|').append(arg);
        }
        return sb.toString();
    }
}
