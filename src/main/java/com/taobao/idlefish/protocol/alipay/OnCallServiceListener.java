package com.taobao.idlefish.protocol.alipay;

/**
 * The result of an Alipay service call.
 */
public interface OnCallServiceListener {
    void onSuccess(String result);

    void onFailed(String errorCode, String errorMsg);
}
