// Stand-in for the networking SDK's anet DefaultNetwork, which can't be had: holds the context it
// was started with.
package com.taobao.android.networking.anet;

import android.content.Context;

public class DefaultNetwork {

    private static final DefaultNetwork INSTANCE = new DefaultNetwork();

    private volatile Context mContext;

    public static DefaultNetwork getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
