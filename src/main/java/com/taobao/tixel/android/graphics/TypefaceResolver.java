package com.taobao.tixel.android.graphics;

import android.graphics.Typeface;
import android.support.annotation.Nullable;

import com.taobao.tixel.api.font.FontRegistrar;

/**
 * Finds the typeface for a text's font family list.
 */
public abstract class TypefaceResolver implements FontRegistrar {

    /**
     * @param fonts font family names, in order of preference
     * @return the typeface, or null for the default
     */
    @Nullable
    public abstract Typeface resolve(String[] fonts);
}
