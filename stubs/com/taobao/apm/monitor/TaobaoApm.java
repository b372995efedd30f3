// Stand-in for the old online monitor (com.taobao.apm.monitor.TaobaoApm), used below SDK 20.
package com.taobao.apm.monitor;

import android.app.Application;
import android.content.Context;

public class TaobaoApm {
    private static volatile Application application;

    /** Starts the monitor for the app (the SDK's short name). */
    public static void a(Application app, Context baseContext) {
        application = app;
    }

    public static boolean isStarted() {
        return application != null;
    }
}
