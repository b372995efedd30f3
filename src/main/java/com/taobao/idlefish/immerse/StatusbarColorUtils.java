/*
 * Switches status bar icons between dark and light. It first tries vendor fields of
 * WindowManager.LayoutParams found by reflection, and falls back to the platform light-status-bar
 * flag on M and above.
 */
package com.taobao.idlefish.immerse;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * 魅族状态栏图标颜色：有魅族的窗口标志时用它，否则用系统的浅色状态栏标志
 */
public class StatusbarColorUtils {

    public static void setStatusBarDarkIcon(Activity activity, boolean dark) {
        if (activity == null) {
            return;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        try {
            Field flagField = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field flagsField = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            flagField.setAccessible(true);
            flagsField.setAccessible(true);
            // The flag is a static constant, so it is read with a null owner; the bit is then set
            // or cleared in meizuFlags.
            int bit = flagField.getInt(null);
            int value = flagsField.getInt(lp);
            flagsField.setInt(lp, dark ? (value | bit) : (value & ~bit));
            // The params are written back, because the change to the copy alone is not applied to
            // the window.
            activity.getWindow().setAttributes(lp);
            return;
        } catch (Throwable e) {
            // 不是魅族系统
        }
        // Below API 23, with the vendor fields missing, nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int vis = decor.getSystemUiVisibility();
            // The light status bar flag gives dark icons; only this bit changes, and the other
            // visibility flags are kept.
            decor.setSystemUiVisibility(dark ? (vis | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                    : (vis & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
        }
    }
}
