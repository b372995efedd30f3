/*
 * Shows the editor's filters as a horizontal, scrollable list in a bottom panel and passes the
 * user's pick to a listener and to click tracking. onCreate takes the filter manager from the
 * editor component, registers materialCallback on it and fills resArrayList. prefetchFilterRes can
 * do the same work earlier with a caller-supplied component. Either path builds the adapter once
 * through initAdapter, and onViewCreated reuses that adapter. Events from the manager (clicks,
 * list updates, item status) go through materialCallback to the adapter, but only once the adapter
 * exists.
 */
package com.taobao.taopai.business.image.edit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.taobao.taopai.business.EditorComponent;
import com.taobao.taopai.business.R;
import com.taobao.taopai.business.beautyfilter.FilterBeautyAdapter;
import com.taobao.taopai.business.beautyfilter.FilterManager;
import com.taobao.taopai.business.beautysticker.json.FilterRes1;
import com.taobao.taopai.business.filter.FilterItemDecoration;
import com.taobao.taopai.business.util.TPUTUtil;
import com.taobao.taopai.business.util.TrackRecyclerViewHelper;

import java.util.ArrayList;

public class BottomFilterFragment extends BaseFragment {
    private RecyclerView mRecyclerView;
    private View.OnClickListener mOnCloseClickListener;
    private OnFilterChangedListener mOnFilterChangedListener;
    /**
     * Passed to the adapter as the starting selection together with filterRes. Neither is
     * reassigned in this class, so the adapter always starts at index 0 with a null resource.
     */
    private int mFilterIndex = 0;
    /**
     * Created only after the adapter is attached in onViewCreated, so the scroll listener checks
     * it for null.
     */
    private TrackRecyclerViewHelper helper;
    /**
     * The list the adapter is built with, and the list that onItemChoosed indexes by position. It
     * holds whatever initBeautyFilterRes returns for it.
     */
    private ArrayList<FilterRes1> resArrayList = new ArrayList<>();
    private FilterRes1 filterRes;
    public FilterBeautyAdapter filterBeautyAdapter;
    FilterManager filterManager;

    public BottomFilterFragment() {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.taopai_bottom_filter_fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //添加滤镜初始化
        filterManager = getComponent().getFilterManager();
        // Registered before any adapter exists, which is why every callback method checks
        // filterBeautyAdapter for null.
        filterManager.setMaterialCallback(materialCallback);
        this.resArrayList = filterManager.initBeautyFilterRes(resArrayList);
    }


    /**
     * Builds the adapter only on the first call; later calls return at once, so prefetchFilterRes
     * and onViewCreated share one adapter. The adapter takes the list instance current at creation
     * time.
     */
    private void initAdapter(Context context) {
        if (null != filterBeautyAdapter) {
            return;
        }
        filterBeautyAdapter = new FilterBeautyAdapter(context, filterManager, resArrayList, mFilterIndex, filterRes, FilterBeautyAdapter.TYPE_EDIT);
        filterBeautyAdapter.setFilterListener(new FilterBeautyAdapter.FilterInterface() {
            @Override
            public void onItemChoosed(int position) {
                // The position comes from the adapter and is used to index resArrayList, so the
                // adapter and this list must stay in the same order. Tracking runs even when no
                // listener is set.
                if (mOnFilterChangedListener != null) {
                    mOnFilterChangedListener.onFilterChanged(resArrayList.get(position), position);
                }
                TPUTUtil.VideoEdit.trackFilterClick(resArrayList.get(position).name);
            }
        });
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The close listener is read here, so setOnCloseClickListener only affects this button if
        // it is called before the view is created.
        view.findViewById(R.id.close).setOnClickListener(mOnCloseClickListener);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addItemDecoration(new FilterItemDecoration(getContext()));
        initAdapter(getContext());

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only the settle to idle is forwarded, not every scroll step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (helper != null) {
                        helper.onScrollIdle();
                    }
                }
            }
        });

        mRecyclerView.setAdapter(filterBeautyAdapter);
        helper = new TrackRecyclerViewHelper(filterBeautyAdapter, linearLayoutManager, mRecyclerView);

    }

    /**
     * 预加载滤镜数据
     */
    public void prefetchFilterRes(Context context, EditorComponent component) {
        if (this.filterManager == null) {
            this.filterManager = component.getFilterManager();
        }
        resArrayList = filterManager.initBeautyFilterRes(resArrayList);
        initAdapter(context);
    }

    /**
     * set click listener
     */
    public void setOnCloseClickListener(View.OnClickListener onClickListener) {
        mOnCloseClickListener = onClickListener;
    }

    /**
     * set filter changed listener
     */
    public void setOnFilterChangedListener(OnFilterChangedListener onFilterChangedListener) {
        mOnFilterChangedListener = onFilterChangedListener;
    }

    public int getIndexByName(String name) {
        // Returns -1 until the manager has been obtained by onCreate or prefetchFilterRes.
        if (filterManager == null) {
            return -1;
        }
        return filterManager.getIndexByName(name);
    }

    public void setSelected(FilterRes1 res, int pos) {
        // Does nothing until the adapter exists. A pos equal to the item count still passes this
        // check.
        if (null != filterBeautyAdapter && filterBeautyAdapter.getItemCount() >= pos) {
            FilterRes1 tmp = res;
            // A null resource at position 0 is replaced by the manager's first entry. For example,
            // setSelected(null, 0) selects getResArrayList().get(0), while setSelected(null, 3)
            // passes null through.
            if (res == null && pos == 0) {
                tmp = filterManager.getResArrayList().get(0);
            }
            filterBeautyAdapter.onItemOnClick(tmp, pos);
            // Scrolling is skipped if the view has not been created yet, but the adapter selection
            // still changes.
            if (mRecyclerView != null) {
                mRecyclerView.smoothScrollToPosition(pos);
            }
        }
    }

    public interface OnFilterChangedListener {
        void onFilterChanged(FilterRes1 filterRes1, int position);

    }

    private final FilterManager.MaterialCallback materialCallback = new FilterManager.MaterialCallback() {
        @Override
        public void onItemOnClick(FilterRes1 res1, int position) {
            if (null != filterBeautyAdapter) {
                filterBeautyAdapter.onItemOnClick(res1, position);
            }
        }

        @Override
        public void onFilterUpdate(ArrayList<FilterRes1> resArrayList) {
            if (null != filterBeautyAdapter) {
                filterBeautyAdapter.syncChosenFilter();
                filterBeautyAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFaceUpdate() {

        }

        @Override
        public void updateFilterItemStatus(String itemName) {
            if (null != filterBeautyAdapter) {
                filterBeautyAdapter.updateFilterItemStatus(itemName);
            }
        }

    };
}
