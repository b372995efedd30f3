/*
 * Entry point to login: LoginInfo gives state, LoginOperation gives actions, and needLogin decides
 * per Intent or class.
 */
package com.taobao.idlefish.protocol.login;

import android.content.Intent;

import com.taobao.idlefish.protocol.Protocol;

/**
 * 功能: 登录相关外部基础接口
 */
public interface PLogin extends Protocol {

    /**
     * 登录信息
     */
    public LoginInfo getLoginInfo();

    /**
     * 判断是否需要登录
     */
    boolean needLogin(Intent intent);

    boolean needLogin(Class<?> cls);

    /**
     * 登录操作核心类，比如登陆 退出 登陆状态回调等
     */
    LoginOperation getLoginOperation();

}
