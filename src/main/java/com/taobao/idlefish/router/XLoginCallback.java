/*
 * Collapses login success, failure and cancel into one onLogin flag, dropping the error code and
 * message.
 */
package com.taobao.idlefish.router;

import com.taobao.idlefish.protocol.login.callback.LoginCallBack;

/**
 * 登录拦截的结果：登录成功为true，失败或取消为false
 */
public abstract class XLoginCallback extends LoginCallBack {

    public abstract void onLogin(boolean loggedIn);

    @Override
    public void onSuccess() {
        onLogin(true);
    }

    @Override
    public void onFailed(int errorCode, String msg) {
        onLogin(false);
    }

    @Override
    public void onCancel() {
        onLogin(false);
    }
}
