/*
 * Loads fonts from assets by file name and caches every result, failures included, in a map
 * guarded by the class lock. applyFont sets the font on a TextView only when it loaded.
 */
package com.taobao.idlefish.ui.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * 按名字从assets加载字体并缓存；找不到的字体保持默认字体
 */
public class TypefaceUtils {

    private static final Map<String, Typeface> sCache = new HashMap<>();

    public static void applyFont(Context context, TextView textView, String fontName) {
        if (context == null || textView == null || TextUtils.isEmpty(fontName)) {
            return;
        }
        Typeface typeface = getTypeface(context, fontName);
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }

    public static synchronized Typeface getTypeface(Context context, String fontName) {
        // Uses containsKey rather than a null check, so a font that failed to load is cached as
        // null and never retried.
        if (sCache.containsKey(fontName)) {
            return sCache.get(fontName);
        }
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), fontName);
        } catch (Throwable e) {
            typeface = null;
        }
        // A null result is stored as well, which is what stops later calls from retrying.
        sCache.put(fontName, typeface);
        return typeface;
    }
}
