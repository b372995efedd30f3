package com.taobao.taopai.business.image.preview.util;

import android.os.Build;

public class Compat {
    /** Immersive (translucent status bar) layouts need KitKat. */
    public static boolean supportsImmersive() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
