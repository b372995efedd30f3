/*
 * Adds spacing around the items of a RecyclerView laid out by a LinearLayoutManager. Each item
 * gets spacing on its leading edge along the scroll axis and on both cross-axis sides. Only the
 * last item also gets its trailing edge, so the gap between neighbours is one spacing, not two.
 */
package com.taobao.taopai.business.image.preview.adapter;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LinearItemDecoration extends RecyclerView.ItemDecoration {

    private int horizontalSpacing;
    private int verticalSpacing;

    public LinearItemDecoration(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The RecyclerView must use a LinearLayoutManager or a subclass of it, or this cast throws
        // ClassCastException.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) parent.getLayoutManager();
        if (linearLayoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
            // With 5 items, the child at position 4 also gets bottom spacing, which closes the
            // list with a gap at the end.
            if (parent.getChildAdapterPosition(view) == linearLayoutManager.getItemCount() - 1) {
                outRect.bottom = verticalSpacing;
            }
            outRect.top = verticalSpacing;
            outRect.left = horizontalSpacing;
            outRect.right = horizontalSpacing;
            return;
        }
        // In a horizontal list, the last item also gets right spacing. For example, with 3 items
        // only position 2 gets it.
        if (parent.getChildAdapterPosition(view) == linearLayoutManager.getItemCount() - 1) {
            outRect.right = horizontalSpacing;
        }
        outRect.top = verticalSpacing;
        outRect.left = horizontalSpacing;
        outRect.bottom = verticalSpacing;
    }
}
