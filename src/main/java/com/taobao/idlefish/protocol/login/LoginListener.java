/*
 * Adapts LoginCallBack to three abstract methods; the failure's error code and message are
 * dropped, so onLoginFail gets no detail.
 */
package com.taobao.idlefish.protocol.login;

import com.taobao.idlefish.protocol.login.callback.LoginCallBack;

/**
 * Login state listener for registerLoginListener: success, failure and cancel.
 */
public abstract class LoginListener extends LoginCallBack {

    public abstract void onLoginSuccess();

    public abstract void onLoginFail();

    public abstract void onLoginCancel();

    @Override
    public void onSuccess() {
        onLoginSuccess();
    }

    @Override
    public void onFailed(int errorCode, String msg) {
        onLoginFail();
    }

    @Override
    public void onCancel() {
        onLoginCancel();
    }
}
