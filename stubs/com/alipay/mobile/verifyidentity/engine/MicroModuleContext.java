// Stand-in for the Alipay identity verification SDK, which can't be had: getInstance() is its
// context, attached to the app's context.
package com.alipay.mobile.verifyidentity.engine;

import android.content.Context;

public class MicroModuleContext {

    private static final MicroModuleContext INSTANCE = new MicroModuleContext();

    private volatile Context mContext;

    public static MicroModuleContext getInstance() {
        return INSTANCE;
    }

    public void attachContext(Context context) {
        mContext = context;
    }
}
