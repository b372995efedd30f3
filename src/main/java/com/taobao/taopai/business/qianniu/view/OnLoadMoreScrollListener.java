/*
 * Scroll listener that calls onLoadMore when scrolling stops while the adapter's last item is
 * attached.
 */
package com.taobao.taopai.business.qianniu.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class OnLoadMoreScrollListener extends RecyclerView.OnScrollListener{

    public abstract void  onLoadMore(RecyclerView recyclerView);

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
         // The && chain short-circuits, so the child-count test keeps isLastItemVisible from
         // running with no children, where getChildAt(-1) would give null.
         boolean load =  recyclerView.getLayoutManager().getChildCount()>0 && newState== RecyclerView.SCROLL_STATE_IDLE && isLastItemVisible(recyclerView);
        if( load ){
            onLoadMore(recyclerView);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

    }

    /**
     * Example: with 20 items, the last attached child must sit at layout position 19 for this to
     * return true.
     */
    public boolean isLastItemVisible(RecyclerView recyclerView) {
        View lastView = recyclerView.getChildAt(recyclerView.getChildCount()-1);
        int pos = recyclerView.getChildLayoutPosition(lastView);
        if( recyclerView.getLayoutManager().getItemCount()-1==pos ){
            return true;
        }
        return false;
    }
}
