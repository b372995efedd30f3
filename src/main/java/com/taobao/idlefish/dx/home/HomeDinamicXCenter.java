/*
 * Holds the one DinamicX engine of the home page, created eagerly with the class under the
 * idlefish_home business type and shared through getInstance.
 */
package com.taobao.idlefish.dx.home;

import com.taobao.android.dinamicx.DinamicXEngine;

/**
 * 首页的DinamicX引擎
 */
public class HomeDinamicXCenter {

    public static final String BIZ_TYPE = "idlefish_home";

    private static final HomeDinamicXCenter sInstance = new HomeDinamicXCenter();

    private final DinamicXEngine mEngine = new DinamicXEngine(BIZ_TYPE);

    public static HomeDinamicXCenter getInstance() {
        return sInstance;
    }

    public DinamicXEngine getEngine() {
        return mEngine;
    }
}
