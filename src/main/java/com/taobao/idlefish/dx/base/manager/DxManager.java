package com.taobao.idlefish.dx.base.manager;

import android.app.Application;

/**
 * The app's DinamicX card set-up, started once the engine is up.
 */
public class DxManager {

    private static volatile Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }
}
