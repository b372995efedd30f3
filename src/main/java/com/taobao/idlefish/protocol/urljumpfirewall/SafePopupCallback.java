package com.taobao.idlefish.protocol.urljumpfirewall;

/**
 * 不安全地址提示框的选择
 */
public interface SafePopupCallback {

    /** 取消，不打开 */
    void onCancel();

    /** 确认继续打开url */
    void onConfirm(String url);
}
