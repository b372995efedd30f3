/*
 * Item decoration that spaces the video grid: 1 dp on the left and right and 2 dp above each cell,
 * converted to pixels once in the constructor. No bottom offset is added. Both drawing hooks only
 * defer to the default behaviour.
 */
package com.taobao.taopai.business.record.videopicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.taobao.taopai.business.util.ScreenUtils;

public class VideoPickerItemDecoration extends RecyclerView.ItemDecoration {

    int horizontalOffset;
    int topOffset;
    Context mContext ;

    public VideoPickerItemDecoration(Context context ){
        mContext = context ;
        horizontalOffset = ScreenUtils.dip2px(mContext, 1.0F);
        topOffset = ScreenUtils.dip2px(mContext, 2.0F);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left = horizontalOffset ;
        outRect.right = horizontalOffset ;
        outRect.top = topOffset ;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
    }
}
