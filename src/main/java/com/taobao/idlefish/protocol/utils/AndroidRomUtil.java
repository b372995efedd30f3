/*
 * Reads MIUI's version name from system properties and compares it as a whole number after
 * dropping a leading V.
 */
package com.taobao.idlefish.protocol.utils;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * 厂商ROM的版本
 */
public class AndroidRomUtil {

    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";

    /**
     * MIUI版本（如"V9"）是否不低于给出的版本；不是MIUI时为false
     */
    public static boolean isMiuiVersionAtLeast(String version) {
        int current = versionNumber(getSystemProperty(KEY_MIUI_VERSION_NAME));
        int wanted = versionNumber(version);
        // Both values must parse above zero, so a non-MIUI device gives false; "V10" against "V9"
        // compares 10 >= 9, giving true.
        return current > 0 && wanted > 0 && current >= wanted;
    }

    private static int versionNumber(String name) {
        if (TextUtils.isEmpty(name)) {
            return -1;
        }
        // Only the V is removed, so "V9.5" fails to parse and yields -1.
        String digits = name.trim().toUpperCase().startsWith("V") ? name.trim().substring(1) : name.trim();
        try {
            return Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String getSystemProperty(String key) {
        try {
            // Reached by reflection; any failure returns null.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Throwable e) {
            return null;
        }
    }
}
