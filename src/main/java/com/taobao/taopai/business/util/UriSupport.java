package com.taobao.taopai.business.util;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Typed reads of the query parameters of an entry Uri. A missing or unreadable value gives the
 * default.
 */
public class UriSupport {

    public static boolean hasKey(Uri uri, String key) {
        return uri.getQueryParameter(key) != null;
    }

    /**
     * "1" and "true" read as true, "0" and "false" as false, anything else as the default.
     */
    public static boolean getBoolean(Uri uri, String key, boolean defaultValue) {
        String value = uri.getQueryParameter(key);
        if ("1".equals(value) || "true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("0".equals(value) || "false".equalsIgnoreCase(value)) {
            return false;
        }
        return defaultValue;
    }

    public static boolean getFlag(Uri uri, String key, boolean defaultValue) {
        return getBoolean(uri, key, defaultValue);
    }

    public static int getInt(Uri uri, String key, int defaultValue) {
        return getIntMasked(uri, key, 10, defaultValue);
    }

    /**
     * Reads the value as digits in the given radix, e.g. "101" in radix 2 gives 5.
     */
    public static int getIntMasked(Uri uri, String key, int radix, int defaultValue) {
        String value = uri.getQueryParameter(key);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim(), radix);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long getLong(Uri uri, String key, long defaultValue) {
        String value = uri.getQueryParameter(key);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Comma-separated values; null when the key is absent.
     */
    public static String[] getStringArray(Uri uri, String key) {
        String value = uri.getQueryParameter(key);
        if (value == null) {
            return null;
        }
        return value.split(",");
    }

    /**
     * Integers separated by anything that is not a digit, e.g. "1280,720" or "1280x720".
     */
    public static int[] getIntArray(Uri uri, String key, int[] defaultValue) {
        String value = uri.getQueryParameter(key);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        String[] parts = value.trim().split("[^0-9-]+");
        int[] array = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                array[i] = Integer.parseInt(parts[i]);
            }
        } catch (NumberFormatException e) {
            return defaultValue;
        }
        return array;
    }

    /**
     * Every query parameter, the first value of a repeated name; a mutable map.
     */
    @NonNull
    public static Map<String, String> getQueryParams(Uri uri) {
        Map<String, String> params = new HashMap<>();
        if (uri == null || uri.isOpaque()) {
            return params;
        }
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }

    @NonNull
    public static Map<String, String> getExtraParams(Uri uri) {
        return getQueryParams(uri);
    }

    @NonNull
    public static Map<String, String> parseQueryParams(Uri uri) {
        return getQueryParams(uri);
    }
}
