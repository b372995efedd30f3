/*
 * Looks up the PLogin module from XModuleCenter on every call and maps its sign-in state onto the
 * media pages' login adapter.
 */
package com.taobao.taopai.embed;

import com.taobao.idlefish.protocol.login.LoginInfo;
import com.taobao.idlefish.protocol.login.PLogin;
import com.taobao.idlefish.protocol.login.callback.LoginCallBack;
import com.taobao.idlefish.xmc.XModuleCenter;
import com.taobao.taopai.common.ITPLoginAdapter;

/**
 * The app's own login (PLogin) as the media pages' login adapter.
 */
public class TBLoginAdapter implements ITPLoginAdapter {

    @Override
    public String getUserId() {
        PLogin login = XModuleCenter.moduleForProtocol(PLogin.class);
        LoginInfo info = login == null ? null : login.getLoginInfo();
        // A missing module, missing info, a signed-out user or a null id all give an empty string,
        // never null.
        if (info == null || !info.isLogin() || info.getUserId() == null) {
            return "";
        }
        return info.getUserId();
    }

    @Override
    public void login() {
        PLogin login = XModuleCenter.moduleForProtocol(PLogin.class);
        if (login != null) {
            // The callback overrides nothing, so the outcome of the sign-in is not seen here.
            login.getLoginOperation().login(new LoginCallBack() {
            });
        }
    }
}
