/*
 * A color value that may carry a name; instances come only from the static factories, and the
 * color can be changed later with setColor.
 */
package com.taobao.tixel.dom.variable;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class ColorVariable extends Variable
{
    public static final ColorVariable BLACK = ColorVariable.ofColor(0xFF000000);

    private int color;

    private ColorVariable(@Nullable String name, @ColorInt int color) {
        super(name);
        this.color = color;
    }

    /**
     * Unnamed, so Variable.requireNamed returns null for it.
     */
    public static ColorVariable ofColor(@ColorInt int color) {
        return new ColorVariable(null, color);
    }

    /**
     * A named color starts with the same value as BLACK until setColor changes it.
     */
    public static ColorVariable ofNamed(@NonNull String name) {
        return new ColorVariable(name, 0xFF000000);
    }

    public int getColor() {
        return color;
    }

    public void setColor(@ColorInt int value) {
        this.color = value;
    }
}
