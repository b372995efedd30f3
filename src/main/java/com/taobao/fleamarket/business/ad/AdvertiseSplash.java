/*
 * Starts the ad SDK at app startup, unless the remote switch `mmad_switch_on` in group
 * `android_switch_high` is off. It builds an `AdSdkConfig` that carries the debug flag from
 * `PEnv`, a fixed app site, a `UserTrackerImpl` and two network adapters from `NetAdapterFactory`.
 * It then initializes the `AdSdkManager` singleton and registers an `MmaExposer` with it.
 */
package com.taobao.fleamarket.business.ad;

import android.app.Application;

import com.alimm.xadsdk.AdSdkConfig;
import com.alimm.xadsdk.AdSdkManager;
import com.alimm.xadsdk.base.net.INetAdapter;
import com.idlefish.blink.ExecInit;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs;
import com.taobao.idlefish.xframework.util.Log;
import com.taobao.idlefish.xmc.XModuleCenter;

public class AdvertiseSplash {
    private static final String APP_SITE = "12";
    /**
     * The env and remote-config protocols are listed as init dependencies because the body reads
     * `PEnv` and `PRemoteConfigs` directly.
     */
    @ExecInit(prefer = 60, phase = "common", initDepends = {
            "com.taobao.idlefish.protocol.env.PEnv",
            "com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs",
            "com.taobao.idlefish.protocol.tbs.PTBS"
    })
    public static void init(Application context) {
        Log.d("ooxx", "AdvertiseSplash init begin...");
        // 初始化AD SDK
        boolean adSwitchOn = XModuleCenter.moduleForProtocol(PRemoteConfigs.class).getValue("android_switch_high", "mmad_switch_on", true);
        // The switch defaults to true, so a missing remote value leaves ads enabled; when it is
        // off, no adapter, config or exposer is created.
        if(!adSwitchOn){
            return;
        }
        // Two separate adapter instances are made with the same argument: one for ad requests, one
        // for exposure reporting.
        INetAdapter reqAdapter = NetAdapterFactory.getInstance().createNetAdapter(0);
        INetAdapter exposeAdapter = NetAdapterFactory.getInstance().createNetAdapter(0);
        AdSdkConfig config = new AdSdkConfig();
        config.setDebugMode(XModuleCenter.moduleForProtocol(PEnv.class).getDebug())
                .setAppSite(APP_SITE)
                .setAppPid("")
                .setDeviceType(0)
                .setUserTrackerImpl(new UserTrackerImpl())
                .setRequestNetAdapter(reqAdapter)
                .setExposeNetAdapter(exposeAdapter);
        AdSdkManager.getInstance().init(context, config);
        // The exposer is registered on the same singleton, after `init` has received the config.
        AdSdkManager.getInstance().registerExposer(1, new MmaExposer(context));
        Log.d("ooxx", "AdvertiseSplash init over...");
    }
}
