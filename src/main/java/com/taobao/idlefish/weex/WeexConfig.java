package com.taobao.idlefish.weex;

import android.app.Application;

import com.alibaba.aliweex.adapter.INavigationBarModuleAdapter;

/**
 * The app's Weex set-up: init() keeps the application and the navigation bar adapter Weex pages use
 * (none gives the default bar).
 */
public class WeexConfig {

    private static volatile Application sApplication;
    private static volatile INavigationBarModuleAdapter sNavigationBarAdapter;

    public static void init(Application application, INavigationBarModuleAdapter adapter) {
        sApplication = application;
        sNavigationBarAdapter = adapter;
    }
}
