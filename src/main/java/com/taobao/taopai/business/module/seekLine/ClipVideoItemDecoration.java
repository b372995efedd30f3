/*
 * Adds a gap of space pixels before the first item, and after the last item only when the count
 * given at construction is above 10; every other item gets no horizontal offset.
 */
package com.taobao.taopai.business.module.seekLine;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ClipVideoItemDecoration extends RecyclerView.ItemDecoration {
    private int space;
    private int itemCount;
    public ClipVideoItemDecoration(int space,int itemCount) {
        this.space = space;
        this.itemCount = itemCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view that is not attached gives NO_POSITION, which falls through to the zero-offset
        // branch.
        int childlayoutPosition = parent.getChildAdapterPosition(view);
        //设置首尾图片左右padding的距离
        if(childlayoutPosition == 0)
        {
            outRect.left = space;
            outRect.right = 0;
        }else if(itemCount>10&&childlayoutPosition==itemCount-1)
        {
            outRect.left = 0;
            outRect.right = space;

        }
        else
        {
            outRect.left = 0;
            outRect.right = 0;
        }
    }
}
