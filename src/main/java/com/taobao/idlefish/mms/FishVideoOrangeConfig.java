/*
 * Reads a remote switch as a three-state Boolean: null when remote config is not ready or the
 * value is empty, and the parsed value otherwise.
 */
package com.taobao.idlefish.mms;

import android.text.TextUtils;

import com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs;
import com.taobao.idlefish.xmc.XModuleCenter;

/**
 * 选图选视频的远端开关：android_switch_high / fish_system_media_enabled，未配置时为null
 */
public class FishVideoOrangeConfig {

    private static final FishVideoOrangeConfig sInstance = new FishVideoOrangeConfig();

    public static FishVideoOrangeConfig getInstance() {
        return sInstance;
    }

    public Boolean isSystemMediaEnabled() {
        if (!XModuleCenter.moduleReady(PRemoteConfigs.class)) {
            return null;
        }
        String value = XModuleCenter.moduleForProtocol(PRemoteConfigs.class)
                .getValue("android_switch_high", "fish_system_media_enabled", "");
        // Boolean.valueOf ignores case and gives false for anything but "true": " TRUE " gives
        // true after trim, while "1" gives false.
        return TextUtils.isEmpty(value) ? null : Boolean.valueOf(value.trim());
    }
}
