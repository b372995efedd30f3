/*
 * Maps the two negative built-in ids to the platform default or monospace typeface in normal
 * style; any other id yields null, which callers must handle.
 */
package com.taobao.taopai.stage;

import android.graphics.Typeface;

public class Typefaces {
    public static final int ID_BUILTIN_DEFAULT = -1;
    public static final int ID_BUILTIN_MONOSPACE = -2;

    public static Typeface getTypeface(int id) {
        switch (id) {
            case ID_BUILTIN_DEFAULT:
                return Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
            case ID_BUILTIN_MONOSPACE:
                return Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
        }
        return null;
    }
}
