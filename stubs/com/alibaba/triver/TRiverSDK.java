// Stand-in for the Triver mini-app SDK, which can't be had (an app host): init keeps the
// application; no mini-app runs here.
package com.alibaba.triver;

import android.app.Application;

public class TRiverSDK {

    private static volatile Application sApplication;
    private static volatile boolean sDebug;

    public static void init(Application application, boolean debug) {
        sApplication = application;
        sDebug = debug;
    }
}
