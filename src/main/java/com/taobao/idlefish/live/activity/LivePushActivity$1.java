package com.taobao.idlefish.live.activity;

import com.taobao.idlefish.protocol.login.PLogin;
import com.taobao.idlefish.xmc.XModuleCenter;
import com.taobao.taolive.pushsdk.core.ILoginAdapter;

/**
 * 直播SDK取当前主播的登录信息
 */
final class LivePushActivity$1 implements ILoginAdapter {

    @Override
    public boolean isLogin() {
        return XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().isLogin();
    }

    @Override
    public String getUserId() {
        return XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().getUserId();
    }

    @Override
    public String getNick() {
        return XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().getNick();
    }
}
