package com.taobao.idlefish.router.urlfirewall;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs;
import com.taobao.idlefish.protocol.xexecutor.flow.XFlow;
import com.taobao.idlefish.xmc.XModuleCenter;

/**
 * 第二步：合并远端配置 android_switch_high / url_safe_list 下发的名单，并保存到本地供下次启动使用
 */
class UrlFirewall$3 implements XFlow.Step<UrlFirewall$UrlSafeData> {

    private final UrlFirewall firewall;

    UrlFirewall$3(UrlFirewall firewall) {
        this.firewall = firewall;
    }

    @Override
    public UrlFirewall$UrlSafeData run(UrlFirewall$UrlSafeData data) throws Exception {
        String remote = XModuleCenter.moduleForProtocol(PRemoteConfigs.class)
                .getValue("android_switch_high", UrlFirewall$4.PREF_KEY, "");
        if (!TextUtils.isEmpty(remote)) {
            firewall.mergeBean(data, JSON.parseObject(remote, UrlFirewall$UrlSafeBean.class));
            XModuleCenter.getApplication().getSharedPreferences(UrlFirewall$4.PREF_NAME, Context.MODE_PRIVATE)
                    .edit().putString(UrlFirewall$4.PREF_KEY, remote).apply();
        }
        return data;
    }
}
