/*
 * Posts "user_logined" with the user's nick through NotificationCenter only while PLogin reports a
 * login. Without a login nothing is posted, and the Context argument is not read.
 */
package com.taobao.fleamarket.user;

import android.content.Context;

import com.taobao.idlefish.notification.NotificationCenter;
import com.taobao.idlefish.protocol.login.PLogin;
import com.taobao.idlefish.xmc.XModuleCenter;

/**
 * 已登录时通知"user_logined"（带昵称），让各页面刷新用户数据
 */
public class LoginServiceImpl implements ILoginService {

    public static final String NOTIFY_LOGINED = "user_logined";

    @Override
    public void onLogined(Context context) {
        if (XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().isLogin()) {
            NotificationCenter.getInstance().postNotification(NOTIFY_LOGINED,
                    XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().getNick());
        }
    }
}
