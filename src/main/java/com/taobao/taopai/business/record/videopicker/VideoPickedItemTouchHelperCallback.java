package com.taobao.taopai.business.record.videopicker;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Lets the picked videos be reordered by dragging them sideways; each step of a drag is passed to
 * the list as a move between neighbours. Swiping is off.
 */
public class VideoPickedItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperInterface list;

    public VideoPickedItemTouchHelperCallback(ItemTouchHelperInterface list) {
        this.list = list;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        list.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
