// Stand-in for the DAI on-device AI SDK, which can't be had: a() is its context, wU() whether the
// SDK has been initialized.
package com.tmall.android.dai.internal;

public class SdkContext {

    private static final SdkContext INSTANCE = new SdkContext();

    private volatile boolean mInitialized;

    public static SdkContext a() {
        return INSTANCE;
    }

    public boolean wU() {
        return mInitialized;
    }

    public void setInitialized(boolean initialized) {
        mInitialized = initialized;
    }
}
