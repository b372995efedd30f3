/*
 * Reads two location settings from the remote config group android_switch_high and falls back to
 * defaults while the remote config module is not ready. One shared instance is exposed through
 * instance().
 */
package com.taobao.idlefish.map.activity;

import com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs;
import com.taobao.idlefish.xmc.XModuleCenter;

/**
 * 定位策略的开关，来自远端配置 android_switch_high
 */
public class LocationSwitch {

    /** 默认30分钟内的定位结果不强制刷新 */
    public static final long DEFAULT_FORCE_REFRESH_GAP = 30 * 60 * 1000L;

    private static final LocationSwitch sInstance = new LocationSwitch();

    public static LocationSwitch instance() {
        return sInstance;
    }

    /** 新策略：通过定位服务实时刷新；旧策略：只用已有的定位结果 */
    public boolean useNewLbsStrategy() {
        if (!XModuleCenter.moduleReady(PRemoteConfigs.class)) {
            // Until remote config is ready, the new strategy is assumed, which matches the remote
            // default of true.
            return true;
        }
        return XModuleCenter.moduleForProtocol(PRemoteConfigs.class)
                .getValue("android_switch_high", "use_new_lbs_strategy", true);
    }

    public long getLocationForceRefreshTimeGap() {
        if (!XModuleCenter.moduleReady(PRemoteConfigs.class)) {
            return DEFAULT_FORCE_REFRESH_GAP;
        }
        // The value is in milliseconds, the same unit as the default.
        return XModuleCenter.moduleForProtocol(PRemoteConfigs.class)
                .getValue("android_switch_high", "location_force_refresh_gap", DEFAULT_FORCE_REFRESH_GAP);
    }
}
