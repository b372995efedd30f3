/*
 * Spaces out RecyclerView items: each item gets a 10dp top offset and 5dp on the left and right,
 * converted to pixels with the stored context. The draw hooks add nothing to the superclass.
 */
package com.taobao.taopai.business.module.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.taobao.taopai.business.util.ScreenUtils;

import java.lang.ref.WeakReference;

public class TPMusicItemDerection extends RecyclerView.ItemDecoration {
    /**
     * The context is held weakly, so the decoration does not keep it alive; once it is collected,
     * get() returns null and that null goes to the dip conversion.
     */
    WeakReference<Context> mContext;
    boolean mOptionFlag = false;

    public TPMusicItemDerection(Context context,boolean optionFlag) {
        mContext = new WeakReference<Context>(context);
        mOptionFlag = optionFlag;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The bottom offset stays as the superclass set it, so the gap between rows comes from the
        // top offset alone. Side by side in a grid, two items' 5dp sides make a 10dp gap.
        outRect.top    = ScreenUtils.dip2px(mContext.get(),10);
        outRect.left   = ScreenUtils.dip2px(mContext.get(),5);
        outRect.right  = ScreenUtils.dip2px(mContext.get(),5);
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
