package com.taobao.taopai.utils;

import android.os.Build;

/**
 * Platform choices of the media module.
 */
public class NormalUtil {

    /**
     * From Android 10 on, media is reached by its content Uri rather than its file path.
     */
    public static boolean preferContentUri() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
