/*
 * Shows beauty filters as a RecyclerView list of circular thumbnails with titles and tracks which
 * one is chosen. Selection lives in two places that the methods keep in step: the choosed flag on
 * each FilterRes1, and selectedIndex, which bindFilter also moves to any chosen item it binds. A
 * click on a downloaded item selects it and notifies both listeners. A click on an item not yet
 * downloaded asks FilterManager to fetch it; when updateFilterItemStatus later reports its URL
 * done, the item is marked downloaded and is selected if it was still the last click. Exposure and
 * click tracking follow the page type given at construction.
 */
package com.taobao.taopai.business.beautyfilter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.beautysticker.json.FilterRes1;
import com.taobao.taopai.business.image.adaptive.image.ImageOptions;
import com.taobao.taopai.business.ut.RecordPageTracker;
import com.taobao.taopai.business.util.TPUTUtil;
import com.taobao.taopai.business.util.TrackRecyclerViewHelper;
import com.taobao.taopai.embed.ImageSupport;

import java.util.ArrayList;

/**
 * Page types TYPE_RECORD (100), TYPE_EDIT (101) and TYPE_PREVIEW (102) select the tracker in
 * onTrack; only the record page tracks clicks.
 */
public class FilterBeautyAdapter extends RecyclerView.Adapter<FilterBeautyAdapter.FilterViewHolder>
        implements TrackRecyclerViewHelper.HelperCallback {
    // 录制
    public static int TYPE_RECORD = 100;
    // 编辑
    public static int TYPE_EDIT = TYPE_RECORD + 1;
    // 预览
    public static int TYPE_PREVIEW = TYPE_EDIT + 1;
    private static int width;
    private FilterManager filterManager;
    private Context mContext;
    private ArrayList<FilterRes1> filterList;
    /**
     * Position of the chosen item; starts at 0 and is moved by syncChosenFilter, bindFilter,
     * setSelectedIndex and onItemOnClick.
     */
    private int selectedIndex = 0;
    private final ImageOptions imageOptions;
    private int mType; // 调用页面类型
    // 最近一次点击的位置
    private volatile int clickedIndex = 0;
    FilterInterface listener;
    FilterInterfaceV2 listenerV2;
    private FilterRes1 filterRes;
    /**
     * -1 means no style is set, so the holder constructor keeps the layout's own color and
     * background.
     */
    private int titleColorRes = -1;
    private int coverBackgroundRes = -1;

    public FilterBeautyAdapter(Context context, FilterManager manager, ArrayList<FilterRes1> filterList, int clickedIndex,
                               FilterRes1 filterRes, int type) {

        // Stable IDs come from each item's id field, so ids must be unique across the list.
        setHasStableIds(true);
        mType = type;
        this.filterList = filterList;
        mContext = context;
        this.filterManager = manager;
        this.filterRes = filterRes;
        this.clickedIndex = clickedIndex;
        imageOptions = new ImageOptions.Builder()
                .setCircleCrop(true)
                .setSkipMemoryCache(true)
                .build();
    }

    /**
     * Chooses the item whose tid equals filterRes.tid; for example, a match at index 3 sets
     * selectedIndex to 3 and marks that item downloaded (status 1). With no match, the item at the
     * current selectedIndex (0 at first) is marked chosen instead. filterRes.tid must not be null,
     * since isEmpty is called on it.
     */
    public void syncChosenFilter() {
        if (filterList != null && filterList.size() > selectedIndex && filterRes != null) {
            String filterId = this.filterRes.tid;
            if (!filterId.isEmpty()) {
                for (int i = 0; i < filterList.size(); i++) {
                    String id = filterList.get(i).tid;
                    if (filterId.equals(id)) {
                        selectedIndex = i;
                        filterList.get(selectedIndex).choosed = true;
                        filterList.get(selectedIndex).status = 1;
                        break; // 找到了 退出
                    }
                }
            }
            filterList.get(selectedIndex).choosed = true;
        }
    }

    public FilterViewHolder createFilterViewHolder(ViewGroup viewGroup, int position) {
        FilterViewHolder holder = new FilterViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.taopai_item_recorder_filter, viewGroup, false));
        ImageSupport.setImageOptions(holder.imageView, imageOptions);
        return holder;
    }

    public void setFilterListener(FilterInterface listener) {
        this.listener = listener;
    }

    public void setFilterListenerV2(FilterInterfaceV2 listener) {
        this.listenerV2 = listener;
    }

    //数据绑定
    public void bindFilter(FilterViewHolder holder, int position) {
        final FilterRes1 item = filterList.get(position);
        if (item == null) {
            return;
        }
        // A remote logo URL takes precedence over the bundled drawable.
        if (item.logo != null) {
            ImageSupport.setImageUrl(holder.imageView, item.logo);
        } else {
            ImageSupport.setImageResource(holder.imageView, item.drawableId);
        }
        holder.mTitleTextView.setText(item.name);
        if (item.choosed) {
            holder.coverView.setVisibility(View.VISIBLE);
            holder.mTitleTextView.setEnabled(true);
            // Binding a chosen item moves selectedIndex to it, so the index follows the last
            // chosen item that was drawn.
            selectedIndex = position;
        } else {
            holder.coverView.setVisibility(View.INVISIBLE);
            holder.mTitleTextView.setEnabled(false);
        }
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final FilterRes1 filterRes = filterList.get(position);
                // Recorded before the early return, so even a click on the chosen item becomes the
                // one a finishing download will select.
                clickedIndex = position;
                if (filterRes.choosed) {
                    return;
                }
                // Only status 1 and 0 act: 1 selects now, and 0 starts a download carrying this
                // position; other values reach only the tracking below.
                if (filterRes.status == 1) { // 已下载
                    onItemOnClick(filterRes, position);
                } else if (filterRes.status == 0) { // 未下载
                    filterManager.cacheFilterArchive(filterRes.tid, filterRes.zipUrl, position);
                }
                // 滤镜
                if(mType == TYPE_RECORD){
                    RecordPageTracker.TRACKER.trackFilterNameClick(item.name);
                }
            }
        });
    }

    /**
     * 设置滤镜所选样式
     *
     * @param titleColorRes        字体颜色
     * @param coverBackgroundRes 背景图
     */
    public void setViewStyle(int titleColorRes, int coverBackgroundRes) {
        // Integer.MIN_VALUE leaves a value unchanged. Styles are applied when a holder is created,
        // so call this before holders exist; holders already built keep their old look.
        if (titleColorRes != Integer.MIN_VALUE) {
            this.titleColorRes = titleColorRes;
        }
        if (coverBackgroundRes != Integer.MIN_VALUE) {
            this.coverBackgroundRes = coverBackgroundRes;
        }
    }


    @Override
    public int getDataSize() {
        return getItemCount();
    }


    //获取滤镜数目
    @Override
    public int getItemCount() {
        return filterList.size();
    }

    public long getItemId(int position) {
        return filterList.get(position).id;
    }

    //标记选中位置
    public void markChoosed(int index) {
        // Adds a chosen mark without clearing other marks or moving selectedIndex.
        if (filterList == null || index < 0 || index >= filterList.size()) {
            return;
        }
        filterList.get(index).choosed = true;
    }

    public void setChosenPosition(int index) {
        // Marks index as chosen and clears the old selection, but leaves selectedIndex unchanged
        // and notifies nothing; setSelectedIndex does both.
        if (filterList == null || index < 0 || index >= filterList.size()) {
            return;
        }
        filterList.get(index).choosed = true;
        if (index != selectedIndex) {
            filterList.get(selectedIndex).choosed = false;
        }
    }

    /**
     * Shows the list again as it now is.
     */
    public void refreshData() {
        notifyDataSetChanged();
    }

    /**
     * Chooses the item and makes it the selected one.
     */
    public void setSelectedIndex(int index) {
        setChosenPosition(index);
        if (filterList != null && index >= 0 && index < filterList.size()) {
            selectedIndex = index;
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(FilterViewHolder viewHolder, int position) {
        bindFilter(viewHolder, position);
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return createFilterViewHolder(viewGroup, position);
    }

    /**
     * Clears the previous selection and redraws both rows. selectedIndex is updated only at the
     * end so that FilterInterfaceV2 receives the old position as preIndex; for example, moving
     * from 2 to 5 calls onItemChoosed(2, 5).
     */
    public void onItemOnClick(FilterRes1 filterRes, int index) {
        filterRes.choosed = true;
        if (this.selectedIndex >= 0 && this.selectedIndex != index) {
            filterList.get(this.selectedIndex).choosed = false;
        }

        notifyItemChanged(index);
        notifyItemChanged(selectedIndex);
        if (listener != null) {
            listener.onItemChoosed(index);
        }
        if (listenerV2 != null) {
            listenerV2.onItemChoosed(selectedIndex, index);
        }
        this.selectedIndex = index;
    }

    @Override
    public void onTrack(int position) {
        FilterRes1 res = filterList.get(position);
        // TYPE_RECORD and any other type fall through to the record page tracker.
        if (mType == TYPE_EDIT) {
            TPUTUtil.VideoEdit.trackFilterContentExposure(res.name);
        } else if (mType == TYPE_PREVIEW) {
            TPUTUtil.VideoPreview.trackPreviewFilterExposure(res.name);
        } else {
            RecordPageTracker.TRACKER.trackFilterContentExposure(res.name);
        }
    }

    public interface FilterInterface {
        void onItemChoosed(int index);
    }

    public interface FilterInterfaceV2 {
        void onItemChoosed(int preIndex, int index);
    }

    /**
     * An inner class so its constructor can read the adapter's context and style fields.
     */
    public class FilterViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView mTitleTextView;
        private View coverView;
        private ImageView chooseImageView;


        public FilterViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.filter_imageview);
            mTitleTextView = (TextView) itemView.findViewById(R.id.filter_textview);
            coverView = itemView.findViewById(R.id.filter_choose_coverview);
            chooseImageView = (ImageView) itemView.findViewById(R.id.filter_choose_imageview);
            if (titleColorRes != -1) {
                mTitleTextView.setTextColor(ContextCompat.getColor(mContext, titleColorRes));
            }
            if (coverBackgroundRes != -1) {
                coverView.setBackgroundResource(coverBackgroundRes);
            }
        }
    }

    /**
     * Called with the archive URL of a finished download. Every item with that zipUrl is marked
     * downloaded and its tid saved under the preference key "tp_" + tid; if it is also the last
     * clicked position, it is selected as if clicked. The loop starts at index 1, so the first
     * item is never updated here.
     */
    public void updateFilterItemStatus(String resUrl) {
        if(filterList != null && filterList.size()>0) {
            for (int i = 1; i < filterList.size(); i++) {
                FilterRes1 res = filterList.get(i);
                String url = res.zipUrl;
                if (url != null && url.equals(resUrl)) {
                    res.status = 1;
                    if (clickedIndex == i) {
                        onItemOnClick(res, clickedIndex);
                    }
                    String key = "tp_" + res.tid;
                    FilterManager.saveFilterPref(mContext, key, res.tid);

                }
            }
        }
    }
}
