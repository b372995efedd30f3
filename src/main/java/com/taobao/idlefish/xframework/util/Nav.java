/*
 * Reads a navigation parameter from the URL query first, falling back to an extra of the same
 * name.
 */
package com.taobao.idlefish.xframework.util;

import android.content.Intent;
import android.net.Uri;

/**
 * 读取跳转地址上的参数：先看Intent的data，再看同名的extra
 */
public class Nav {

    public static String getQueryParameter(Intent intent, String key) {
        if (intent == null || key == null) {
            return null;
        }
        Uri uri = intent.getData();
        // Opaque URIs such as mailto: hold no query, and Uri.getQueryParameter throws on them, so
        // only hierarchical ones are asked.
        if (uri != null && uri.isHierarchical()) {
            String value = uri.getQueryParameter(key);
            if (value != null) {
                return value;
            }
        }
        Object extra = intent.getExtras() == null ? null : intent.getExtras().get(key);
        // Non-string extras become text, so an int extra 7 reads as "7".
        return extra == null ? null : String.valueOf(extra);
    }

    public static Integer getIntegerQueryParameter(Intent intent, String key) {
        String value = getQueryParameter(intent, key);
        if (value == null) {
            return null;
        }
        try {
            // Whitespace is trimmed, so " 12" gives 12; a non-numeric value gives null rather than
            // a default.
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
