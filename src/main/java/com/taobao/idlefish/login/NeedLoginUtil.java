package com.taobao.idlefish.login;

import android.content.ComponentName;
import android.content.Intent;

import com.taobao.idlefish.annotation.NeedLogin;
import com.taobao.idlefish.protocol.login.PLogin;
import com.taobao.idlefish.xmc.XModuleCenter;

/**
 * Which screens need login: those marked @NeedLogin. An intent needs login when its target is such
 * a screen and nobody is logged in.
 */
public class NeedLoginUtil {

    public static boolean needLogin(Class<?> cls) {
        return cls != null && cls.isAnnotationPresent(NeedLogin.class);
    }

    public static boolean needLogin(Intent intent) {
        if (intent == null) {
            return false;
        }
        ComponentName component = intent.getComponent();
        if (component == null) {
            return false;
        }
        Class<?> cls;
        try {
            cls = Class.forName(component.getClassName());
        } catch (Throwable e) {
            return false;
        }
        return needLogin(cls) && !XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().isLogin();
    }
}
