/*
 * Checks the Intent's target activity class for @NeedLogin.
 */
package com.taobao.idlefish.router;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.taobao.idlefish.annotation.NeedLogin;

/**
 * 读取目标页面的注解
 */
public class RouterAnnotationService {

    /** 目标页面带@NeedLogin时需要先登录 */
    public static boolean needLogin(Context context, Intent intent) {
        // Only explicit intents with a component can be checked; implicit ones count as needing no
        // login.
        ComponentName component = intent == null ? null : intent.getComponent();
        if (component == null) {
            return false;
        }
        try {
            // Loads the class without initializing it; any loading failure counts as no login.
            return Class.forName(component.getClassName(), false, context.getClassLoader())
                    .isAnnotationPresent(NeedLogin.class);
        } catch (Throwable e) {
            return false;
        }
    }
}
