package com.taobao.idlefish.router.urlfirewall;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.taobao.idlefish.protocol.xexecutor.flow.XFlow;
import com.taobao.idlefish.xmc.XModuleCenter;

/**
 * 第一步：合并上次保存在本地的名单
 */
class UrlFirewall$4 implements XFlow.Step<UrlFirewall$UrlSafeData> {

    static final String PREF_NAME = "url_firewall";
    static final String PREF_KEY = "url_safe_list";

    private final UrlFirewall firewall;

    UrlFirewall$4(UrlFirewall firewall) {
        this.firewall = firewall;
    }

    @Override
    public UrlFirewall$UrlSafeData run(UrlFirewall$UrlSafeData data) throws Exception {
        String cached = XModuleCenter.getApplication()
                .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(PREF_KEY, null);
        if (!TextUtils.isEmpty(cached)) {
            firewall.mergeBean(data, JSON.parseObject(cached, UrlFirewall$UrlSafeBean.class));
        }
        return data;
    }
}
