/*
 * Spaces the items of a horizontal RecyclerView row apart. The first item gets no left inset and
 * the item at the last adapter position gets no right inset. Every other item gets half the
 * spacing on each side, so two neighbours end up a full spacing apart.
 */
package com.taobao.taopai.business.music2;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CategoryDecoration extends RecyclerView.ItemDecoration {
    private int itemSpacing = 0;

    public CategoryDecoration(int itemSpacing){
        super();
        this.itemSpacing = itemSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Each side gets itemSpacing/2 with integer division: a spacing of 10 px gives 5 px per
        // side, while 5 px gives only 2 px per side.
        if (parent.getChildLayoutPosition(view) == 0) {
            outRect.left = 0;
            outRect.right = itemSpacing/2;
        } else if (parent.getChildLayoutPosition(view) == parent.getLayoutManager().getItemCount() - 1) {
            outRect.left = itemSpacing/2;
            outRect.right = 0;
        } else {
            outRect.left = itemSpacing/2;
            outRect.right = itemSpacing/2;
        }
    }
}
