// Stand-in for DinamicX (the dynamic card template engine), which can't be had (an engine; no
// template renders here): a(app, builder, debug) starts the engine with the global set-up.
package com.taobao.android.dinamicx;

import android.app.Application;

public class AliDinamicX {

    private static volatile Application sApplication;
    private static volatile DXGlobalInitConfig.Builder sConfig;
    private static volatile boolean sDebug;

    public static void a(Application application, DXGlobalInitConfig.Builder builder, boolean debug) {
        sApplication = application;
        sConfig = builder;
        sDebug = debug;
    }
}
