/*
 * Draws a divider drawable between each pair of neighbouring children of a RecyclerView, centred
 * both in the horizontal gap between them and in the parent's height. It reserves no space for the
 * divider, so any gap must come from the items' own margins or padding.
 */
package com.taobao.taopai.business.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;

    public SimpleDividerItemDecoration(Drawable drawable) {
        this.divider = drawable;
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        // Zero offsets leave items at their laid-out positions, and the divider is painted over
        // whatever gap already exists.
        outRect.set(0, 0, 0, 0);
    }

    @Override
    public void onDraw(final Canvas c, final RecyclerView parent, final RecyclerView.State state) {
        if (parent.getLayoutManager() != null) {
            // Centres the divider vertically: a parent height of 50 and a divider height of 10
            // give top 20, so it spans 20 to 30.
            final int top = (parent.getHeight() - this.divider.getIntrinsicHeight()) / 2;
            final int height = this.divider.getIntrinsicHeight();
            final int childCount = parent.getChildCount();
            // Stops one short of the last child, so n visible children get n-1 dividers, and zero
            // or one child draws nothing.
            for (int i = 0; i < childCount - 1; ++i) {
                final View child = parent.getChildAt(i);
                final View nextChild = parent.getChildAt(i + 1);
                final int width = this.divider.getIntrinsicWidth();
                // Takes the midpoint of the gap minus half the width: right 100, next left 120 and
                // width 10 give left (100+120-10)/2 = 105, spanning 105 to 115.
                final int left = (child.getRight() + nextChild.getLeft() - width) / 2;
                this.divider.setBounds(left, top, left + width, top + height);
                this.divider.draw(c);
            }
        }
    }
}
