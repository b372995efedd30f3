// Stand-in for the AFC (flow customs) deep-link SDK, which can't be had. a() is the SDK:
// once started, handleUrl opens an incoming link's url through the navigation adapter.
package com.taobao.flowcustoms.afc;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.taobao.flowcustoms.afc.manager.AfcAdapterManager;

public class AfcCustomSdk {

    public enum Environment {
        ONLINE, PRE
    }

    private static final AfcCustomSdk INSTANCE = new AfcCustomSdk();

    private Application mApplication;
    private String mAppKey;
    private String mVersion;
    private Environment mEnvironment;
    private boolean mDebug;

    public static AfcCustomSdk a() {
        return INSTANCE;
    }

    public void a(Application application, String appKey, String version, Environment environment) {
        mApplication = application;
        mAppKey = appKey;
        mVersion = version;
        mEnvironment = environment;
    }

    public void turnOnDebug() {
        mDebug = true;
    }

    public void uj() {
        mDebug = false;
    }

    public void handleUrl(Context context, Intent intent) {
        if (mApplication == null || intent == null) {
            return;
        }
        String url = intent.getDataString();
        AfcAdapterManager.NavAdapter nav = AfcAdapterManager.a().a_4;
        if (!TextUtils.isEmpty(url) && nav != null) {
            nav.navTo(context, url);
        }
    }
}
