/*
 * Hands a FrameLayout's measure and layout passes to a pluggable LayoutManager, and falls back to
 * FrameLayout behaviour while none is set. onMeasure and onLayout check the field on every pass,
 * so a manager set with setLayoutManager takes over from the next pass it requests.
 */
package com.taobao.taopai.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A layout whose measuring and placing of children is handed to a LayoutManager. Without one it
 * lays out as a FrameLayout. Children get margin layout params.
 */
public class DelegateLayout extends FrameLayout {

    /**
     * Measures and places the children of a DelegateLayout.
     */
    public static abstract class LayoutManager {

        /**
         * Called instead of FrameLayout's measuring. Like any onMeasure, it must end by reporting
         * a size through setMeasuredDimension below, or the view's measure pass fails.
         */
        protected abstract void onMeasure(DelegateLayout layout, int widthMeasureSpec, int heightMeasureSpec);

        protected abstract void onLayout(DelegateLayout layout, boolean changed, int l, int t, int r, int b);

        /**
         * Lets managers outside this package report a size. View.setMeasuredDimension is
         * protected, and this class can reach it only because it is nested in DelegateLayout.
         */
        protected final void setMeasuredDimension(DelegateLayout layout, int width, int height) {
            layout.setMeasuredDimension(width, height);
        }
    }

    private LayoutManager layoutManager;

    public DelegateLayout(Context context) {
        super(context);
    }

    public DelegateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DelegateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        // The new manager, or null to restore FrameLayout behaviour, applies only once a new
        // measure and layout pass runs, hence the request.
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (null == layoutManager) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            layoutManager.onMeasure(this, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (null == layoutManager) {
            super.onLayout(changed, l, t, r, b);
        } else {
            layoutManager.onLayout(this, changed, l, t, r, b);
        }
    }
}
