/*
 * Reads the new-search flag from remote config only when that module is ready, and marks init done
 * either way; until the flag is read, or if the module was not ready, useNewSearch returns false.
 */
package com.taobao.fleamarket.home.util;

import com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs;
import com.taobao.idlefish.xmc.XModuleCenter;

/**
 * 首页搜索的开关，启动时从远端配置读取一次
 */
public class SearchSwitch {

    private static volatile boolean sInited;
    private static volatile boolean sUseNewSearch;

    public static void init() {
        if (XModuleCenter.moduleReady(PRemoteConfigs.class)) {
            sUseNewSearch = XModuleCenter.moduleForProtocol(PRemoteConfigs.class)
                    .getValue("android_switch_high", "use_new_search", false);
        }
        sInited = true;
    }

    public static boolean isInited() {
        return sInited;
    }

    public static boolean useNewSearch() {
        return sUseNewSearch;
    }
}
