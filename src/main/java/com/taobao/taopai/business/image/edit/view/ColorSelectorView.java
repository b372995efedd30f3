/*
 * Builds a horizontal row of circular dots, one per entry of COLORS, each with a white ring and
 * its colour stored as the view tag. Exactly one dot is checked at a time, marked as selected and
 * drawn 1.3 times larger. The first dot starts checked without telling any listener; each tap
 * moves the check to the tapped dot and passes that dot's colour to the listener.
 */
package com.taobao.taopai.business.image.edit.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of colour dots for the graffiti brush; tapping one checks it and reports its colour.
 */
public class ColorSelectorView extends LinearLayout implements View.OnClickListener {

    public interface OnColorCheckedListener {
        void onColorChecked(int selectedColor);
    }

    /**
     * The order here is the left-to-right order of the dots, and the first entry is the one
     * checked at start.
     */
    private static final int[] COLORS = {
            Color.RED, Color.parseColor("#FF5000"), Color.YELLOW, Color.GREEN,
            Color.parseColor("#00A0FF"), Color.BLUE, Color.WHITE, Color.BLACK
    };

    private OnColorCheckedListener mListener;
    private View mChecked;

    public ColorSelectorView(Context context) {
        this(context, null);
    }

    public ColorSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 32 dp in pixels: at density 3 a dot is 96 px across, with 24 px margins on each side and
        // a 6 px white ring.
        int size = Math.round(32 * context.getResources().getDisplayMetrics().density);
        int margin = size / 4;
        for (int color : COLORS) {
            View dot = new View(context);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);
            circle.setStroke(Math.round(size / 16f), Color.WHITE);
            dot.setBackground(circle);
            // The colour is boxed into an Integer here, which onClick casts back to report it.
            dot.setTag(color);
            dot.setOnClickListener(this);
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(margin, 0, margin, 0);
            addView(dot, lp);
        }
        // Checking the first dot also makes mChecked non-null for every later tap.
        mChecked = getChildAt(0);
        mChecked.setSelected(true);
        mChecked.setScaleX(1.3f);
        mChecked.setScaleY(1.3f);
    }

    public void setOnColorCheckedListener(OnColorCheckedListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mChecked != null) {
            mChecked.setSelected(false);
            mChecked.setScaleX(1f);
            mChecked.setScaleY(1f);
        }
        // Tapping the dot that is already checked clears it and sets it again, so the listener
        // still hears its colour a second time.
        mChecked = v;
        v.setSelected(true);
        v.setScaleX(1.3f);
        v.setScaleY(1.3f);
        if (mListener != null) {
            mListener.onColorChecked((Integer) v.getTag());
        }
    }
}
