/*
 * Initializes RPSDK for the app's ApiEnv during the interactive phase, after the env and tbs
 * protocols: Daily selects the daily environment, PreRelease selects pre, and any other value
 * selects online.
 */
package com.taobao.idlefish.init;

import android.app.Application;

import com.alibaba.security.rp.RPSDK;
import com.alibaba.security.rp.RPSDK.RPSDKEnv;
import com.idlefish.blink.ExecInit;
import com.taobao.idlefish.protocol.apibean.ApiEnv;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.xmc.XModuleCenter;

public class RPInitConfig {
    @ExecInit(
        initDepends = {
                "com.taobao.idlefish.protocol.env.PEnv",
                "com.taobao.idlefish.protocol.tbs.PTBS"
        }, phase = "interactive")
    public static void initRPSDK(Application app) {
        // equals is called on the constant, so a null environment falls through to the online
        // branch.
        if (ApiEnv.Daily.equals(XModuleCenter.moduleForProtocol(PEnv.class).getTypeBasedEnv(ApiEnv.class))){
            RPSDK.initialize(RPSDKEnv.RPSDKEnv_DAILY, app);
        } else if (ApiEnv.PreRelease.equals(XModuleCenter.moduleForProtocol(PEnv.class).getTypeBasedEnv(ApiEnv.class))) {
            RPSDK.initialize(RPSDKEnv.RPSDKEnv_PRE, app);
        } else {
            RPSDK.initialize(RPSDKEnv.RPSDKEnv_ONLINE, app);
        }
    }
}
