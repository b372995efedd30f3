/*
 * Stand-in for the live push SDK's runtime (com.taobao.taolive.pushsdk): holds the app key and
 * the host's login adapter that the push center reads.
 */
package com.taobao.taolive.pushsdk.core;

public class TBLiveRuntime {

    private static final TBLiveRuntime sInstance = new TBLiveRuntime();

    private String appKey;
    private ILoginAdapter loginAdapter;

    public static TBLiveRuntime a() {
        return sInstance;
    }

    /** Sets the app key. */
    public void jN(String appKey) {
        this.appKey = appKey;
    }

    /** Sets the login adapter. */
    public void a(ILoginAdapter adapter) {
        this.loginAdapter = adapter;
    }

    public String getAppKey() {
        return appKey;
    }

    public ILoginAdapter getLoginAdapter() {
        return loginAdapter;
    }
}
