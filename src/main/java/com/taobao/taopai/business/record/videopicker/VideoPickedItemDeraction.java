package com.taobao.taopai.business.record.videopicker;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.taobao.taopai.business.util.ScreenUtils;

/**
 * Spacing of the picked videos' row.
 */
public class VideoPickedItemDeraction extends RecyclerView.ItemDecoration {

    private final int horizontalOffset;

    public VideoPickedItemDeraction(Context context) {
        horizontalOffset = ScreenUtils.dip2px(context, 4.0F);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left = horizontalOffset;
        outRect.right = horizontalOffset;
    }
}
