// Stand-in for the downloader SDK (com.taobao.downloader), which can't be had: init keeps the
// application context.
package com.taobao.downloader;

import android.content.Context;

public class Downloader {

    private static volatile Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
