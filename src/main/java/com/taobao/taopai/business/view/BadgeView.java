/*
 * A TextView preset to centred 10sp text that shows an integer count, optionally over a rounded
 * solid background.
 */
package com.taobao.taopai.business.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A small rounded count badge.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
    }

    /**
     * A solid background of the colour, its corners rounded by dipRadius.
     */
    public void setBackground(int dipRadius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        // The radius is converted from dp to pixels with the display density; for example, 4dp on
        // a density-2 screen gives 8px corners.
        drawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipRadius,
                getResources().getDisplayMetrics()));
        drawable.setColor(color);
        // This resolves to the View overload that takes a Drawable, not back to this method.
        setBackground(drawable);
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
    }
}
