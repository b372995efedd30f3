/*
 * Converts dp to pixels, reads screen and status bar sizes from display metrics and resources, and
 * sizes views through their layout params.
 */
package com.taobao.taopai.utils;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * View size helpers.
 */
public class TPViewUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel, e.g. 10 dp at
        // density 2.625 gives 26.25 + 0.5, so 26.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The width the text view's current text takes in its paint.
     */
    public static int measureWidth(TextView textView) {
        // Rounded up, e.g. 41.2 gives 42, so the width covers the whole measured text.
        return (int) Math.ceil(textView.getPaint().measureText(textView.getText().toString()));
    }

    /**
     * Constrains the view to the width:height ratio, e.g. 720 and 1280 give "720:1280".
     */
    public static void setAspectSize(ConstraintLayout.LayoutParams layoutParams, int width, int height) {
        layoutParams.dimensionRatio = width + ":" + height;
    }

    /**
     * The view takes the size itself, in pixels.
     */
    public static void setSize(View view, int width, int height) {
        // The view must already have layout params; setLayoutParams is called so the new size
        // takes effect.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name; the result is 0 when that
        // resource is absent.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
