package com.taobao.fleamarket.home.activity;

import android.content.Context;
import android.content.SharedPreferences;

import com.taobao.fleamarket.home.service.ApiGetConfigResponse;
import com.taobao.idlefish.protocol.net.ApiCallBack;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.util.Map;

/**
 * 首页拉到的客户端配置存入 SharedPreferences "fish_config"
 */
class MyCallback extends ApiCallBack<ApiGetConfigResponse> {

    static final String PREF_NAME = "fish_config";

    @Override
    public void onSuccess(ApiGetConfigResponse response) {
        if (response == null || response.getData() == null || XModuleCenter.getApplication() == null) {
            return;
        }
        SharedPreferences.Editor editor = XModuleCenter.getApplication()
                .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : response.getData().entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    @Override
    public void onFailed(String code, String msg) {
    }
}
