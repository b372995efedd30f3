/*
 * Maps each ObservableList change to the matching RecyclerView notification, so only the touched
 * positions are rebound. Moves are the one exception and redraw everything.
 */
package com.taobao.taopai.databinding;

import android.databinding.ObservableList;
import android.support.v7.widget.RecyclerView;

/**
 * Passes the changes of an observable list on to the RecyclerView adapter that shows it.
 */
public class AdapterListChangedCallback<T extends ObservableList> extends ObservableList.OnListChangedCallback<T> {

    /**
     * The adapter to notify; the same callback serves any number of lists it is registered on.
     */
    private final RecyclerView.Adapter<?> adapter;

    public AdapterListChangedCallback(RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onChanged(T sender) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeChanged(T sender, int positionStart, int itemCount) {
        adapter.notifyItemRangeChanged(positionStart, itemCount);
    }

    @Override
    public void onItemRangeInserted(T sender, int positionStart, int itemCount) {
        adapter.notifyItemRangeInserted(positionStart, itemCount);
    }

    @Override
    public void onItemRangeMoved(T sender, int fromPosition, int toPosition, int itemCount) {
        // notifyItemMoved moves a single item, and a move here may cover itemCount items, so the
        // whole set is refreshed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeRemoved(T sender, int positionStart, int itemCount) {
        adapter.notifyItemRangeRemoved(positionStart, itemCount);
    }
}
