// Stand-in for TLog's TLogSwitchService (remote switches of the log uploader). The log server can't be had:
// init only notes the context; logs stay in Android's log.
package com.taobao.tlog.remote;

import android.content.Context;

public class TLogSwitchService {
    private static volatile Context context;

    public static void init(Context context) {
        TLogSwitchService.context = context == null ? null : context.getApplicationContext();
    }

    public static boolean isInited() {
        return context != null;
    }
}
