/*
 * Reads a query parameter from a Uri, returning the given default, or null, when the key, the uri
 * or the parameter is absent.
 */
package com.taobao.ju.track.util;

import android.net.Uri;

public class UriUtil {

    public UriUtil() {
    }

    public static String getQueryParamOrDefault(Uri uri, String key, String defaultValue) {
        String ret = defaultValue;
        if (key != null && uri != null && uri.getQueryParameter(key) != null) {
            ret = uri.getQueryParameter(key);
        }

        return ret;
    }

    public static String getQueryParam(Uri uri, String key) {
        return key != null && uri != null && uri.getQueryParameter(key) != null ? uri.getQueryParameter(key) : null;
    }
}
