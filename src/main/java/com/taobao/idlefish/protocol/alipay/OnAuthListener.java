package com.taobao.idlefish.protocol.alipay;

/**
 * The result of an Alipay authorisation.
 */
public interface OnAuthListener {
    void onAuthSuccess(String resultStatus, String memo, String result);

    void onAuthFailed(String resultStatus, String memo, String result);
}
