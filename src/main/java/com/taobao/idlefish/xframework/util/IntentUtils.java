/*
 * Reads an int extra that may have been stored either as a number or as numeric text.
 */
package com.taobao.idlefish.xframework.util;

import android.content.Intent;

/**
 * 读取extra：int或数字字符串都可以
 */
public class IntentUtils {

    public static int getIntExtra(Intent intent, String key, int defaultValue) {
        if (intent == null || intent.getExtras() == null) {
            return defaultValue;
        }
        // A long or double extra is narrowed by intValue, so 3.9 gives 3. Text is trimmed, so " 42
        // " gives 42, while "4.2" falls back to the default.
        Object value = intent.getExtras().get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }
}
