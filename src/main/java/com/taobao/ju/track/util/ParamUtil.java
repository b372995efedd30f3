/*
 * Null-tolerant readers for Intent extras: a null intent or any exception while reading yields an
 * empty string or false instead of propagating.
 */
package com.taobao.ju.track.util;

import android.content.Intent;

public class ParamUtil {

    public ParamUtil() {
    }

    public static String getIntentString(Intent intent, String key) {
        String value = "";
        if (intent != null) {
            try {
                // getStringExtra can still return null for an absent key, so the empty-string
                // default covers only null intents and exceptions.
                value = intent.getStringExtra(key);
            } catch (Exception e) {
                e.printStackTrace();
                value = "";
            }
        }

        return value;
    }

    public static boolean hasIntentExtra(Intent intent, String key) {
        boolean hasExtra = false;
        if (intent != null) {
            try {
                hasExtra = intent.hasExtra(key);
            } catch (Exception e) {
                e.printStackTrace();
                hasExtra = false;
            }
        }

        return hasExtra;
    }
}
