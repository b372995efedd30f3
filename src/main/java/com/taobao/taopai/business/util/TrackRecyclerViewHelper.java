package com.taobao.taopai.business.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.HashSet;
import java.util.Set;

/**
 * Exposure tracking of a list: each position that comes into view is reported once to the
 * callback, until the tracking is reset.
 */
public class TrackRecyclerViewHelper {

    public interface HelperCallback {
        int getDataSize();

        void onTrack(int position);
    }

    private final HelperCallback callback;
    private final LinearLayoutManager layoutManager;
    private final RecyclerView recyclerView;
    private final Set<Integer> tracked = new HashSet<>();

    public TrackRecyclerViewHelper(HelperCallback callback, LinearLayoutManager layoutManager, RecyclerView recyclerView) {
        this.callback = callback;
        this.layoutManager = layoutManager;
        this.recyclerView = recyclerView;
    }

    public TrackRecyclerViewHelper(HelperCallback callback, LinearLayoutManager layoutManager) {
        this(callback, layoutManager, null);
    }

    public void onScrollIdle() {
        trackVisibleItems(false);
    }

    public void trackVisibleItems() {
        trackVisibleItems(false);
    }

    /**
     * Reports the visible positions not reported yet; reset first forgets what was reported (the
     * data changed).
     */
    public void trackVisibleItems(boolean reset) {
        if (reset) {
            tracked.clear();
        }
        if (callback == null || layoutManager == null) {
            return;
        }
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        if (first < 0 || last < 0) {
            return;
        }
        int size = callback.getDataSize();
        for (int i = first; i <= last && i < size; i++) {
            if (tracked.add(i)) {
                callback.onTrack(i);
            }
        }
    }
}
