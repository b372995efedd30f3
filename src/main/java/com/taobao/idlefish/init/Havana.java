/*
 * Initializes the member SDK in the idle phase, after PTBS, PEnv and network setup. It maps the
 * PEnv API environment to an SDK environment and sets the app key index and master site before
 * calling AliMemberSDK.init.
 */
package com.taobao.idlefish.init;

import android.app.Application;

import com.ali.user.open.core.AliMemberSDK;
import com.ali.user.open.core.callback.InitResultCallback;
import com.ali.user.open.core.config.ConfigManager;
import com.ali.user.open.core.config.Environment;
import com.idlefish.blink.ExecInit;
import com.taobao.idlefish.protocol.apibean.ApiEnv;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.xmc.XModuleCenter;

// 集成Havana服务
public class Havana {

	@ExecInit(initDepends = {"com.taobao.idlefish.protocol.tbs.PTBS", "com.taobao.idlefish.protocol.env.PEnv", "com.taobao.idlefish.init.NetWorkInitConfig.initNetWork"}, phase = "idle")
	public static void init(Application application) {
	    final ApiEnv env = XModuleCenter.moduleForProtocol(PEnv.class).getTypeBasedEnv(ApiEnv.class);
        // Daily maps to TEST and PreRelease maps to PRE. Any other value, including null, falls
        // through to ONLINE.
        if (env == ApiEnv.Daily) {
            AliMemberSDK.setEnvironment(Environment.TEST);
        } else if (env == ApiEnv.PreRelease) {
            AliMemberSDK.setEnvironment(Environment.PRE);
        } else {
            AliMemberSDK.setEnvironment(Environment.ONLINE);
        }
        ConfigManager.setAppKeyIndex(0, 2);
        AliMemberSDK.setMasterSite("taobao");
		// Both callbacks are empty, so nothing here reacts to the init result.
		AliMemberSDK.init(application.getApplicationContext(), new InitResultCallback() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(int code, String msg) {
			}
		});
	}
}
