/*
 * Adds horizontal gaps around filter items in a RecyclerView. The outer edges get a wider margin
 * of 18 dp, and the gaps between items are 7 dp per side. With one item, both sides get the edge
 * margin.
 */
package com.taobao.taopai.business.filter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.taobao.taopai.business.util.ScreenUtils;

public class FilterItemDecoration extends RecyclerView.ItemDecoration {
    Context mContext;
    int spacing;
    int edgeSpacing;

    public FilterItemDecoration(Context context) {
        mContext = context;
        spacing = ScreenUtils.dip2px(mContext, 7.0F);
        edgeSpacing = ScreenUtils.dip2px(mContext, 18.0F);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // During removal animations the position can be NO_POSITION (-1), which falls into the
        // inner-spacing branch.
        int itemPosition = parent.getChildAdapterPosition(view);
        if (itemPosition == 0) {
            outRect.left = edgeSpacing;
        } else {
            outRect.left = spacing;
        }

        if (parent.getAdapter().getItemCount() - 1 == parent.getChildAdapterPosition(view)) {
            outRect.right = edgeSpacing;
        } else {
            outRect.right = spacing;
        }
    }
}
