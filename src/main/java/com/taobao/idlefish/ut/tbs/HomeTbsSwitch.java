/*
 * Reads the home-page tracking switch from remote config under android_switch / home_tbs_switch,
 * defaulting to false.
 */
package com.taobao.idlefish.ut.tbs;

import com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs;
import com.taobao.idlefish.xmc.XModuleCenter;

/**
 * 首页埋点代理开关：打开时 "Home" 页面以 TBSImpl.homePageName 上报。由远程配置下发，配置模块未就绪时关闭。
 */
class HomeTbsSwitch {

    static boolean isEnabled() {
        // Until the remote config module reports ready, the switch reads as off.
        if (!XModuleCenter.moduleReady(PRemoteConfigs.class)) {
            return false;
        }
        return XModuleCenter.moduleForProtocol(PRemoteConfigs.class).getValue("android_switch", "home_tbs_switch", false);
    }
}
