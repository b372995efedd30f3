/*
 * Base login callback whose every handler forwards to proxyCallBack when it is non-null and does
 * nothing otherwise, so subclasses override only the events they need.
 */
package com.taobao.idlefish.protocol.login.callback;

public abstract class LoginCallBack {

    private LoginCallBack proxyCallBack;

    public void onSuccess() {
        if (proxyCallBack != null)
            proxyCallBack.onSuccess();
    }

    public void onFailed(int errorCode, String msg) {
        if (proxyCallBack != null)
            proxyCallBack.onFailed(errorCode, msg);
    }

    public void onCancel() {
        if (proxyCallBack != null)
            proxyCallBack.onCancel();
    }

    public void onLogout() {
        if (proxyCallBack != null)
            proxyCallBack.onLogout();
    }

    public void isInLogin() {
        if (proxyCallBack != null)
            proxyCallBack.isInLogin();
    }

}
