/*
 * Immersive status bar protocol: checks support, reads the bar height, applies it to an activity,
 * and sizes or pads views so their content clears the bar.
 */
package com.taobao.idlefish.protocol.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.taobao.idlefish.protocol.Protocol;

/**
 * 沉浸式状态栏
 */
public interface PImmerse extends Protocol {

    boolean checkSupportImmerseStatusBar(Context context);

    int getImmerseStatusBarHeight(Context context);

    void setImmerseStatusBar(Activity activity, boolean darkMode);

    void setImmerseStatusBarHeight(View v);

    void setImmerseStatusBarHeight(View v, int offset);

    void setImmerseStatusBarHeightByPadding(View v);

    void userConfigSwitch(boolean enable);
}
