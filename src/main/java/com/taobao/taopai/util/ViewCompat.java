package com.taobao.taopai.util;

import android.content.res.ColorStateList;
import android.view.View;

/**
 * View properties that older platforms lack, through the support library.
 */
public class ViewCompat {

    public static void setBackgroundTintList(View view, ColorStateList tint) {
        android.support.v4.view.ViewCompat.setBackgroundTintList(view, tint);
    }

    public static void setElevation(View view, float elevation) {
        android.support.v4.view.ViewCompat.setElevation(view, elevation);
    }
}
