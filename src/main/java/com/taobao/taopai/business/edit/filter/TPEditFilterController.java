/*
 * Builds a horizontal filter picker inside the given container and passes selections on to an
 * optional listener. The constructor first registers a material callback with the FilterManager
 * and then builds the RecyclerView, the adapter and the tracking helper. When the manager reports
 * updated filters, the callback re-syncs the adapter, restores the constructor's filter index as
 * the chosen item and tracks the visible items again. A tap on an item reaches the adapter's
 * FilterInterface, which forwards the chosen FilterRes1 and its position to the listener and
 * records a click. When scrolling comes to rest, the tracking helper is notified.
 */
package com.taobao.taopai.business.edit.filter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.beautyfilter.FilterBeautyAdapter;
import com.taobao.taopai.business.beautyfilter.FilterManager;
import com.taobao.taopai.business.beautysticker.json.FilterRes1;
import com.taobao.taopai.business.filter.FilterItemDecoration;
import com.taobao.taopai.business.util.TPUTUtil;
import com.taobao.taopai.business.util.TrackRecyclerViewHelper;

import java.util.ArrayList;

public class TPEditFilterController {

    private Context mContext;
    /**
     * Index of the filter chosen at construction. It is passed to the adapter and set again as the
     * chosen position every time onFilterUpdate runs, and taps never change it.
     */
    private int mFilterIndex = 0;
    private FilterRes1 filterRes;
    private LinearLayout mContainer;
    private FilterBeautyAdapter filterBeautyAdapter;
    /**
     * Holds the list returned by initBeautyFilterRes in initView. Positions reported by the
     * adapter's click callback are looked up in this list.
     */
    private ArrayList<FilterRes1> resArrayList = new ArrayList<>();
    private RecyclerView recyclerView;
    private TrackRecyclerViewHelper helper;
    private LinearLayoutManager layoutManager;

    // 滤镜选中变化回调
    public interface IFilterChangedListener {
        /**
         * 当选中的滤镜变化
         *
         * @param filetrRes  filterRes 滤镜配置
         * @param itemIndex item的角标
         */
        void filterChanged(FilterRes1 filetrRes, int itemIndex);

        /**
         * 外部改变强度时调用
         */
        void changed(int intensity);
    }

    private final FilterManager filterManager;

    /**
     * The listener may be set after construction. Until it is set, taps are only tracked and are
     * not forwarded.
     */
    public void setFilterChangedListener(IFilterChangedListener filterChangedListener) {
        this.filterChangedListener = filterChangedListener;
    }

    private IFilterChangedListener filterChangedListener;

    public TPEditFilterController(Context context, int filterIndex, FilterRes1 filterRes, LinearLayout container, FilterManager manager) {
        mContext = context;
        mFilterIndex = filterIndex;
        this.filterRes = filterRes;
        mContainer = container;
        this.filterManager = manager;
        // The callback is registered before initView builds the adapter and helper. Its methods
        // check both for null, so an update that arrives before they exist is skipped.
        this.filterManager.setMaterialCallback(this.materialCallback);
        initView();

    }

    private void initView() {
        recyclerView = (RecyclerView) mContainer.findViewById(R.id.tp_edit_video_filter);
        FilterItemDecoration mDecoration = new FilterItemDecoration(mContext);
        recyclerView.addItemDecoration(mDecoration);
        // initBeautyFilterRes receives the still-empty list, and its return value replaces the
        // field. The adapter is then built on that returned list.
        resArrayList = filterManager.initBeautyFilterRes(resArrayList);
        filterBeautyAdapter = new FilterBeautyAdapter(mContext, filterManager, resArrayList, mFilterIndex,
                filterRes, FilterBeautyAdapter.TYPE_EDIT);
        filterBeautyAdapter.setFilterListener(new FilterBeautyAdapter.FilterInterface() {
            @Override
            public void onItemChoosed(int position) {
                // 滤镜索引变化回调
                if (filterChangedListener != null) {
                    // position is the adapter's item index and is used directly on resArrayList,
                    // so the adapter's order must match the list's order.
                    filterChangedListener.filterChanged(resArrayList.get(position), position);
                }
                TPUTUtil.VideoEdit.trackFilterClick(resArrayList.get(position).name);
            }
        });
        recyclerView.setAdapter(filterBeautyAdapter);
        layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // Only the IDLE state is handled, so the helper is notified once a drag or fling has
        // ended.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (helper != null) {
                            helper.onScrollIdle();
                        }
                        break;
                }
            }
        });
        // The helper is created after the layout manager is attached, so it wraps the same manager
        // the RecyclerView uses. The first display calls trackVisibleItems with false, while
        // updates from the manager call it with true.
        initTrackHelper();
        if (helper != null) {
            helper.trackVisibleItems(false);
        }
    }

    /**
     * Public, and each call replaces the helper. It returns without creating a helper when the
     * context is null, and it creates a layout manager only if none exists yet.
     */
    public void initTrackHelper() {
        if (mContext == null) {
            return;
        }
        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(mContext);
        }
        helper = new TrackRecyclerViewHelper(filterBeautyAdapter, layoutManager, recyclerView);
    }

    private final FilterManager.MaterialCallback materialCallback = new FilterManager.MaterialCallback() {

        @Override
        public void onFilterUpdate(ArrayList<FilterRes1> resArrayList) {
            if (filterBeautyAdapter != null) {
                // The adapter is synced first, and then its chosen position is reset to
                // mFilterIndex before redrawing. This restores the constructor's selection after
                // every update.
                filterBeautyAdapter.syncChosenFilter();
                filterBeautyAdapter.setChosenPosition(mFilterIndex);
                filterBeautyAdapter.notifyDataSetChanged();
            }
            if (helper != null) {
                helper.trackVisibleItems(true);
            }
        }

        @Override
        public void onFaceUpdate() {
        }

        @Override
        public void updateFilterItemStatus(String name) {
            if (filterBeautyAdapter != null) {
                filterBeautyAdapter.updateFilterItemStatus(name);
            }
        }

        @Override
        public void onItemOnClick(FilterRes1 res, int position) {
            if (filterBeautyAdapter != null) {
                filterBeautyAdapter.onItemOnClick(res, position);
            }
        }
    };

    /**
     * hide and show only toggle the container's visibility. The adapter, listeners and helper stay
     * in place.
     */
    public void hide() {
        mContainer.setVisibility(View.GONE);
    }

    public void show() {
        mContainer.setVisibility(View.VISIBLE);
    }
}
