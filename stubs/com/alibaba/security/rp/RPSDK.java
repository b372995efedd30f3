// Stand-in for the real-person verification SDK (RPSDK), which can't be had: it keeps the
// environment and context it is initialized with.
package com.alibaba.security.rp;

import android.content.Context;

public class RPSDK {

    public enum RPSDKEnv {
        RPSDKEnv_ONLINE, RPSDKEnv_PRE, RPSDKEnv_DAILY
    }

    private static volatile RPSDKEnv sEnv;
    private static volatile Context sContext;

    public static void initialize(RPSDKEnv env, Context context) {
        sEnv = env;
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
