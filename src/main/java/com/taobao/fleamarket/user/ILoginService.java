/*
 * Declares one callback, onLogined, taking the Context it runs in.
 */
package com.taobao.fleamarket.user;

import android.content.Context;

/**
 * 首页的登录后处理
 */
public interface ILoginService {
    void onLogined(Context context);
}
