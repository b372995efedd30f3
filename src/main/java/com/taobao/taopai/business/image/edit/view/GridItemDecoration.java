/*
 * Spreads even gaps over the cells of a grid so that every cell keeps the same width: horizontal
 * gaps between columns, vertical gaps above every row but the first, and none on the outer edges.
 * With a layout manager that is not a GridLayoutManager one column is assumed.
 */
package com.taobao.taopai.business.image.edit.view;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps between the cells of a grid: horizontal between columns, vertical between rows, none
 * on the outer edges.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private final int mHorizontalSpacing;
    private final int mVerticalSpacing;

    public GridItemDecoration(int spacing) {
        this(spacing, spacing);
    }

    public GridItemDecoration(int horizontalSpacing, int verticalSpacing) {
        mHorizontalSpacing = horizontalSpacing;
        mVerticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        int spanCount = lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position, such as one being removed, gets no offsets.
        if (position < 0) {
            return;
        }
        int column = position % spanCount;
        // Each column gives up the same total; with 3 columns and spacing 30 the offsets are 0 and
        // 20, 10 and 10, 20 and 0, so every cell loses 20 and each gap is 30.
        outRect.left = column * mHorizontalSpacing / spanCount;
        outRect.right = mHorizontalSpacing - (column + 1) * mHorizontalSpacing / spanCount;
        if (position >= spanCount) {
            outRect.top = mVerticalSpacing;
        }
    }
}
