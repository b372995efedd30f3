package com.taobao.idlefish.protocol.rp;

/**
 * Result of checking that the user's Alipay account is bound and certified.
 */
public interface AlipayVerifyListener {

    void onVerifySuccess();

    void onVerifyFailed();
}
