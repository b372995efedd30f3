package com.taobao.idlefish.xmc;

import android.text.TextUtils;
import android.util.Log;

/**
 * Logs a performance warning of a module; called with nothing to warn of, it does nothing.
 */
public class PerformanceWarning {

    public static void warn(String tag, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Log.w(TextUtils.isEmpty(tag) ? "PerformanceWarning" : tag, msg);
    }
}
