package com.taobao.idlefish.protocol.alipay;

/**
 * The result of a payment: Alipay's result status, memo and result text.
 */
public interface OnPayListener {
    void onPaySuccess(String resultStatus, String memo, String result);

    void onPayFailed(String resultStatus, String memo, String result);
}
