package com.taobao.fleamarket.home.util;

import com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs;
import com.taobao.idlefish.xmc.XModuleCenter;

/**
 * 开屏广告的展示方式：远端配置 android_switch_high / advert_use_window 打开时在首页上加浮层，否则启动独立页面
 */
public class AdvertUtil {

    public static boolean useAdvertWindow() {
        return XModuleCenter.moduleReady(PRemoteConfigs.class)
                && XModuleCenter.moduleForProtocol(PRemoteConfigs.class).getValue("android_switch_high", "advert_use_window", false);
    }
}
