// Stand-in for the Windmill mini-app SDK, which can't be had (an app host): a() is its singleton,
// and a(app, params) its init, which keeps the host's parameters.
package com.taobao.windmill.bundle;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class AliWML {

    private static final AliWML INSTANCE = new AliWML();

    private Application mApplication;
    private final Map<String, Object> mParams = new HashMap<>();

    public static AliWML a() {
        return INSTANCE;
    }

    public void a(Application application, Map<String, Object> params) {
        mApplication = application;
        if (params != null) {
            mParams.putAll(params);
        }
    }
}
