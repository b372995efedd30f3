package com.taobao.idlefish.alipay;

import android.app.Activity;

import com.taobao.idlefish.protocol.alipay.OnCallServiceListener;

/**
 * Calls an Alipay service by its id. The Alipay service can't be reached here, so every call
 * fails.
 */
public class CallServiceModule {
    private static final CallServiceModule INSTANCE = new CallServiceModule();

    public static CallServiceModule getInstance() {
        return INSTANCE;
    }

    public void callService(Activity activity, String bizId, String bizData, OnCallServiceListener listener) {
        if (listener != null) {
            listener.onFailed("SERVICE_UNAVAILABLE", "Alipay service " + bizId + " is not available");
        }
    }
}
