package com.taobao.taopai.utils;

import android.os.Build;
import android.os.Environment;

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

    /**
     * Scoped storage: from Android 10 on, unless the app still runs with legacy external storage,
     * other apps' media is reached only through the content resolver.
     */
    public static boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy();
    }
}
