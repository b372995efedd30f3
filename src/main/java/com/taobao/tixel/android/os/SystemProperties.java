/*
 * Reads Android system properties by name through a native lookup; the two-argument get
 * substitutes def when the lookup returns null.
 */
package com.taobao.tixel.android.os;

import android.support.annotation.Nullable;

public class SystemProperties {
    public static final String RO_BOARD_PLATFORM = "ro.board.platform";

    @Nullable
    public static String get(String name) {
        return nGet(name);
    }

    @Nullable
    public static String get(String name, @Nullable String def) {
        String value = nGet(name);
        if (null != value) {
            return value;
        }
        return def;
    }

    /**
     * Implemented in native code, whose library must be loaded before the first call.
     */
    private static native String nGet(String name);
}
