/*
 * Soft keyboard protocol: shows it for an EditText in an activity or a dialog, hides it, tests
 * whether it is visible, and reports open and close changes; the IUnregister returned by
 * registerKeyboardVisibleListener ends that reporting.
 */
package com.taobao.idlefish.protocol.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.taobao.idlefish.protocol.Protocol;

/**
 * 软键盘的显示、隐藏和可见性监听
 */
public interface PKeyboard extends Protocol {

    void showKeyboard(Context context, EditText editText, int flags);

    void showKeyboard(Context context, EditText editText);

    void showKeyboardInDialog(Dialog dialog, EditText editText, int mode);

    void showKeyboardInDialog(Dialog dialog, EditText editText);

    boolean isKeyboardVisible(Activity activity);

    IUnregister registerKeyboardVisibleListener(Activity activity, IKeyboardVisibleListener listener);

    void hideKeyboard(Activity activity);

    void hideKeyboard(Context context, View view);

    void hideKeyboard(Context context, View view, int flags);

    boolean isActive(Context context);
}
