/*
 * Writes debug messages to logcat under the XExecutor tag.
 */
package com.taobao.idlefish.xexecutor;

import android.util.Log;

class Tools {
    static void debug(String msg) {
        Log.d("XExecutor", msg);
    }
}
