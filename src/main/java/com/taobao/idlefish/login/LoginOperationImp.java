package com.taobao.idlefish.login;

import android.content.Context;
import android.text.TextUtils;

import com.taobao.idlefish.protocol.login.LoginOperation;
import com.taobao.idlefish.protocol.login.PLogin;
import com.taobao.idlefish.protocol.login.callback.LoginCallBack;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Login operations over LoginInfoImp. There is no login service here: a login signs in the local
 * account named by the system property "login.account" (a test sets it), or else the environment
 * variable LOGIN_ACCOUNT (a run sets it), written "<userId>:<nick>" (or "<userId>", the nick too),
 * under a new session id, and the login listeners hear it. With no account (or no user id) set it
 * fails. As a phone keeps its login, the session starts with that account signed in (LoginInfoImp).
 */
public class LoginOperationImp implements LoginOperation {

    public static final int ERROR_NO_LOGIN_SERVICE = -1;
    /** The system property naming the local account. */
    public static final String ACCOUNT_PROPERTY = "login.account";
    /** The environment variable naming the account when the property is not set. */
    public static final String ACCOUNT_ENV = "LOGIN_ACCOUNT";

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

    private boolean signIn() {
        if (!signIn(info())) {
            return false;
        }
        for (LoginCallBack listener : snapshot()) {
            listener.onSuccess();
        }
        return true;
    }

    /**
     * Gives the session the account that the setting names, under a new session id; false with
     * none set.
     */
    static boolean signIn(LoginInfoImp info) {
        String account = System.getProperty(ACCOUNT_PROPERTY, System.getenv(ACCOUNT_ENV));
        int colon = TextUtils.isEmpty(account) ? 0 : account.indexOf(':');
        if (colon == 0) {
            return false;
        }
        String userId = colon < 0 ? account : account.substring(0, colon);
        info.setSession(userId, account.substring(colon + 1), UUID.randomUUID().toString().replace("-", ""));
        return true;
    }

    @Override
    public void login(LoginCallBack proxyCallBack) {
        if (info().isLogin() || signIn()) {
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
        if ((info().isLogin() || signIn()) && runnable != null) {
            runnable.run();
        }
    }

    @Override
    public void refreshCookies() {
    }
}
