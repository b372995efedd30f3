package com.taobao.taopai.util;

import android.os.Build;

public class Utils {

    /**
     * Window insets (and the features built on them) exist from Lollipop on.
     */
    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
