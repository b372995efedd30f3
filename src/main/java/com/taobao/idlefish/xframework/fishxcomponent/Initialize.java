package com.taobao.idlefish.xframework.fishxcomponent;

import android.app.Application;

/**
 * Start of the XComponent (card component) framework: keeps the application its components are
 * made in.
 */
public class Initialize {

    private static volatile Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }
}
