package com.taobao.idlefish.router.urlfirewall;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.taobao.idlefish.protocol.remoteconfig.OnValueFetched;

/**
 * 远端的第三方校验开关存入本地，下次启动生效
 */
class UrlFirewall$5 implements OnValueFetched {

    private final UrlFirewall firewall;
    private final SharedPreferences pref;

    UrlFirewall$5(UrlFirewall firewall, SharedPreferences pref) {
        this.firewall = firewall;
        this.pref = pref;
    }

    @Override
    public void onFetched(String value) {
        if (!TextUtils.isEmpty(value)) {
            pref.edit().putBoolean("enable_tp_v", Boolean.parseBoolean(value.trim())).apply();
        }
    }

    @Override
    public void onFetchFailed(Object object) {
    }
}
