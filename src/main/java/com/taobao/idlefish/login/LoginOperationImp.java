package com.taobao.idlefish.login;

import android.content.Context;

import com.taobao.idlefish.protocol.login.LoginOperation;
import com.taobao.idlefish.protocol.login.PLogin;
import com.taobao.idlefish.protocol.login.callback.LoginCallBack;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Login operations over LoginInfoImp. There is no login service to sign in with here: a login
 * succeeds only for a session already held, otherwise it fails; it never logs anyone in itself.
 */
public class LoginOperationImp implements LoginOperation {

    public static final int ERROR_NO_LOGIN_SERVICE = -1;

    private final List<LoginCallBack> listeners = new ArrayList<>();

    private static LoginInfoImp info() {
        return (LoginInfoImp) XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo();
    }

    private List<LoginCallBack> snapshot() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    @Override
    public void autoLogin(LoginCallBack proxyCallBack) {
        login(proxyCallBack);
    }

    @Override
    public void login(LoginCallBack proxyCallBack) {
        if (info().isLogin()) {
            if (proxyCallBack != null) {
                proxyCallBack.onSuccess();
            }
            return;
        }
        if (proxyCallBack != null) {
            proxyCallBack.onFailed(ERROR_NO_LOGIN_SERVICE, "login service unavailable");
        }
        for (LoginCallBack listener : snapshot()) {
            listener.onFailed(ERROR_NO_LOGIN_SERVICE, "login service unavailable");
        }
    }

    @Override
    public void logout(LoginCallBack proxyCallBack) {
        info().clearSession();
        if (proxyCallBack != null) {
            proxyCallBack.onLogout();
        }
        for (LoginCallBack listener : snapshot()) {
            listener.onLogout();
        }
    }

    @Override
    public void registerLoginListener(LoginCallBack proxyCallBack) {
        if (proxyCallBack == null) {
            return;
        }
        synchronized (listeners) {
            listeners.add(proxyCallBack);
        }
    }

    @Override
    public void unregisterLoginListener(LoginCallBack proxyCallBack) {
        synchronized (listeners) {
            listeners.remove(proxyCallBack);
        }
    }

    @Override
    public void openLoginView(Context context) {
        login(null);
    }

    @Override
    public void autoCheckAndRun(Runnable runnable) {
        if (info().isLogin() && runnable != null) {
            runnable.run();
        }
    }

    @Override
    public void refreshCookies() {
    }
}
