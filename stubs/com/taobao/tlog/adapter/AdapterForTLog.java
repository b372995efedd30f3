// Stand-in for TLog's AdapterForTLog (the SDK's log adapter): hands each line to Android's log.
package com.taobao.tlog.adapter;

import android.util.Log;

public class AdapterForTLog {
    public static void logw(String module, String msg) {
        Log.w(module, msg == null ? "" : msg);
    }
}
