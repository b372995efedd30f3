package com.taobao.android.remoteobject.easy.debug;

import android.content.Context;

import com.taobao.idlefish.xmc.XModuleCenter;

/**
 * Debug builds only: the mtop redirect query a developer saved, loaded again at start.
 */
public class DebugMtopRedirect {

    private static final String PREFS = "debug_mtop_redirect";
    private static final String KEY_QUERY = "query";

    public static volatile String sQuery;

    public static void loadQueryAuto() {
        sQuery = XModuleCenter.getApplication()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_QUERY, null);
    }
}
