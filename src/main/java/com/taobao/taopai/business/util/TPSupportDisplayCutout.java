package com.taobao.taopai.business.util;

import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * Whether the screen has a notch (display cutout) and how tall it is, from the window insets.
 */
public class TPSupportDisplayCutout {

    private static DisplayCutout cutout(WindowInsets insets) {
        if (insets == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        return insets.getDisplayCutout();
    }

    public static boolean hasDisplayCutout(Context context, WindowInsets insets) {
        return cutout(insets) != null;
    }

    public static boolean hasCutout(Context context, WindowInsets insets) {
        return hasDisplayCutout(context, insets);
    }

    /** Height of the cutout at the top of the screen in pixels, 0 without one. */
    public static int getCutoutHeight(Context context, WindowInsets insets) {
        DisplayCutout cutout = cutout(insets);
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }
}
