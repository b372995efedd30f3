/*
 * Contract for login actions: automatic or authorised login, logout, opening a login view,
 * registering LoginCallBack listeners for custom UIs, running work behind a login check, and
 * refreshing cookies.
 */
package com.taobao.idlefish.protocol.login;

import android.content.Context;

import com.taobao.idlefish.protocol.login.callback.LoginCallBack;

/**
 * 功能: 登录相关操作
 */
public interface LoginOperation {

    /**
     * 自动登录，未登录则走淘宝授权登录流程，打开手淘授权的登录页面，不推荐
     */
    void autoLogin(LoginCallBack proxyCallBack);

    /**
     * 淘宝授权登录/关闭/销毁
     */
    void login(LoginCallBack proxyCallBack);

    /**
     * 注销
     */
    void logout(LoginCallBack proxyCallBack);

    /**
     * 自己实现登录UI，并注册登录监听
     */
    void registerLoginListener(LoginCallBack proxyCallBack);

    /**
     * 自己实现登录UI，并取消登录监听
     */
    void unregisterLoginListener(LoginCallBack proxyCallBack);

    /**
     * 登录，实现自己的UI，提倡使用
     */
    void openLoginView(Context context);

    void autoCheckAndRun(Runnable runnable);

    void refreshCookies();

}
