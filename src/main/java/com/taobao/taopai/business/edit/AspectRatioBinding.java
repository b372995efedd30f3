/*
 * Keeps a view's content area at a fixed width-to-height ratio by adjusting the view's padding.
 * The constructor registers the binding as a layout-change listener. On every layout pass it
 * computes a content size from the view size, the ratio and fitInside, then splits the leftover
 * space into padding according to the gravity. It posts setPadding only when the result differs
 * from the last padding it computed. setAspectRatio requests a layout so the padding is
 * recomputed, while setFitInside and setGravity take effect at the next layout change.
 */
package com.taobao.taopai.business.edit;

import android.view.Gravity;
import android.view.View;

@Deprecated
public class AspectRatioBinding implements View.OnLayoutChangeListener {
    private final View view;
    private boolean fitInside;
    /**
     * Width divided by height: contentHeight is width / aspectRatio, so 1.0 gives square content.
     */
    private float aspectRatio = 1.0f;

    private int gravity = Gravity.CENTER;

    /**
     * Last padding computed. It lets an unchanged result skip the post, since setPadding on a view
     * with new values requests another layout and so another callback.
     */
    private int paddingLeft = 0;
    private int paddingTop = 0;
    private int paddingRight = 0;
    private int paddingBottom = 0;
    private int width;
    private int height;

    public AspectRatioBinding(View view) {
        this.view = view;
        view.addOnLayoutChangeListener(this);
    }

    public void setFitInside(boolean fitInside) {
        this.fitInside = fitInside;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public View getView() {
        return view;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        width = view.getWidth();
        height = view.getHeight();

        // size of the content area that keeps the aspect ratio
        int contentWidth;
        int contentHeight;
        // Example: a 1000x500 view at ratio 1.0 fails the width test (1000 < 500), so content is
        // 500x500; with centre gravity that leaves 250 on the left and right. Without fitInside
        // the content always spans the full width, and its height follows from the ratio even if
        // that is taller than the view.
        if (fitInside) {
            if (width < height * aspectRatio) {
                contentWidth = width;
                contentHeight = Math.round(width / aspectRatio);
            } else {
                contentWidth = Math.round(height * aspectRatio);
                contentHeight = height;
            }
        } else {
            contentWidth = width;
            contentHeight = Math.round(width / aspectRatio);
        }

        int newPaddingLeft;
        int newPaddingRight;
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                newPaddingLeft = 0;
                newPaddingRight = width - contentWidth;
                break;
            case Gravity.RIGHT:
                newPaddingLeft = width - contentWidth;
                newPaddingRight = 0;
                break;
            default:
                // Integer division drops an odd pixel, e.g. 5 spare pixels give 2 on each side and
                // leave the content one pixel wider.
                newPaddingLeft = (width - contentWidth) / 2;
                newPaddingRight = newPaddingLeft;
                break;
        }

        int newPaddingTop;
        int newPaddingBottom;
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                newPaddingTop = 0;
                newPaddingBottom = height - contentHeight;
                break;
            case Gravity.BOTTOM:
                newPaddingTop = height - contentHeight;
                newPaddingBottom = 0;
                break;
            default:
                newPaddingTop = (height - contentHeight) / 2;
                newPaddingBottom = newPaddingTop;
                break;
        }

        if (paddingLeft == newPaddingLeft
                && paddingTop == newPaddingTop
                && paddingRight == newPaddingRight
                && paddingBottom == newPaddingBottom) {
            return;
        }

        paddingLeft = newPaddingLeft;
        paddingTop = newPaddingTop;
        paddingRight = newPaddingRight;
        paddingBottom = newPaddingBottom;

        // The padding change is queued on the view's message loop, so it runs after the current
        // layout callback returns.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }
        });
    }

    /**
     * Only a different value triggers requestLayout; setting the same ratio again does nothing.
     */
    public void setAspectRatio(float aspectRatio) {
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            view.requestLayout();
        }
    }

    /**
     * No layout is requested here; the new gravity is applied when the view next lays out.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }
}
