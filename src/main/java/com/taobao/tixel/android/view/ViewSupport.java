/*
 * Sets a ConstraintLayout child's dimensionRatio string from a float or a width:height pair.
 */
package com.taobao.tixel.android.view;

import android.support.constraint.ConstraintLayout;
import android.view.View;

public class ViewSupport {
    public static void setDimensionRatio(ConstraintLayout.LayoutParams lap, float ratio) {
        lap.dimensionRatio = "" + ratio;
    }

    public static void setDimensionRatio(ConstraintLayout.LayoutParams lap, int a, int b) {
        // Produces "16:9" for a = 16 and b = 9.
        lap.dimensionRatio = "" + a + ":" + b;
    }

    public static void setDimensionRatio(View view, float ratio) {
        // The view's layout params must be ConstraintLayout.LayoutParams, or the cast throws
        // ClassCastException.
        setDimensionRatio((ConstraintLayout.LayoutParams)view.getLayoutParams(), ratio);
    }

    public static void setDimensionRatio(View view, int a, int b) {
        setDimensionRatio((ConstraintLayout.LayoutParams)view.getLayoutParams(), a, b);
    }
}
