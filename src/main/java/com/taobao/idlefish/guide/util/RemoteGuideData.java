/*
 * Decides whether a guide name appears in a comma-separated list held in remote config.
 */
package com.taobao.idlefish.guide.util;

import android.text.TextUtils;

import com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs;
import com.taobao.idlefish.xmc.XModuleCenter;

/**
 * 远端配置的引导列表：android_switch_high 组下 guide_valid_names，逗号分隔
 */
public class RemoteGuideData {

    public static boolean isGuideValid(String name) {
        // An empty name, or a config module that is not ready, gives false without reading
        // anything.
        if (TextUtils.isEmpty(name) || !XModuleCenter.moduleReady(PRemoteConfigs.class)) {
            return false;
        }
        String names = XModuleCenter.moduleForProtocol(PRemoteConfigs.class)
                .getValue("android_switch_high", "guide_valid_names", "");
        if (TextUtils.isEmpty(names)) {
            return false;
        }
        // Each entry is trimmed and compared exactly and case-sensitively: "a, guide_x" matches
        // "guide_x" but not "Guide_x".
        for (String valid : names.split(",")) {
            if (name.equals(valid.trim())) {
                return true;
            }
        }
        return false;
    }
}
