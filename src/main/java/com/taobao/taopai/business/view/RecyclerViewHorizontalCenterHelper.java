package com.taobao.taopai.business.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Pads the first and last items of a horizontal list by half the list's width, so that either end
 * can scroll to the list's centre line.
 */
public class RecyclerViewHorizontalCenterHelper extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        int half = parent.getWidth() / 2;
        outRect.set(position == 0 ? half : 0, 0, position == count - 1 ? half : 0, 0);
    }
}
