/*
 * Turns every kind of ObservableList change into notifyDataSetChanged, because a PagerAdapter has
 * no range notifications. The ViewPager then asks the adapter's getItemPosition for each live page
 * to decide which to keep, move or drop.
 */
package com.taobao.taopai.databinding;

import android.databinding.ObservableList;
import android.support.v4.view.PagerAdapter;

/**
 * Tells a PagerAdapter that the observable list behind its pages changed.
 */
public class PagerAdapterListChangedCallback<T extends ObservableList> extends ObservableList.OnListChangedCallback<T> {

    private final PagerAdapter adapter;

    public PagerAdapterListChangedCallback(PagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onChanged(T sender) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeChanged(T sender, int positionStart, int itemCount) {
        // Positions and counts are ignored in this and the following methods; any change costs a
        // full refresh.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeInserted(T sender, int positionStart, int itemCount) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeMoved(T sender, int fromPosition, int toPosition, int itemCount) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeRemoved(T sender, int positionStart, int itemCount) {
        adapter.notifyDataSetChanged();
    }
}
