// Stand-in for TLog (com.taobao.tao.log.TLog), the maker's file logger, which no registry serves:
// each call writes its line to logcat under the tag, prefixed by the module when there is one.
package com.taobao.tao.log;

import android.util.Log;

public class TLog {

    private static String format(String module, String msg) {
        return null == module ? String.valueOf(msg) : "[" + module + "] " + msg;
    }

    public static void logv(String module, String tag, String msg) {
        Log.v(tag, format(module, msg));
    }

    public static void logd(String module, String tag, String msg) {
        Log.d(tag, format(module, msg));
    }

    public static void logd(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logi(String module, String tag, String msg) {
        Log.i(tag, format(module, msg));
    }

    public static void logw(String module, String tag, String msg) {
        Log.w(tag, format(module, msg));
    }

    public static void loge(String module, String tag, String msg) {
        Log.e(tag, format(module, msg));
    }

    public static void logi(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void loge(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logw(String tag, String msg, Throwable tr) {
        Log.w(tag, String.valueOf(msg), tr);
    }
}
