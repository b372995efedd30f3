/*
 * Turns the child nodes of one StyleContentDirectory into a RecyclerView of paster thumbnails.
 * Each row shows selection, load progress and a marker for items that carry a product id. The
 * adapter watches the directory's observable list only while it is attached to a RecyclerView,
 * passing changes on through AdapterListChangedCallback. Taps go to the shared CatalogNavigation,
 * which redraws rows through the directory's notifyItemChanged. Exposure and selection events are
 * sent to RecordPageTracker.
 */
package com.taobao.taopai.business.module.capture;

import android.annotation.SuppressLint;
import android.databinding.ObservableList;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.request.paster.PasterItemBean;
import com.taobao.taopai.business.ut.RecordPageTracker;
import com.taobao.taopai.common.TPAdapterInstance;
import com.taobao.taopai.databinding.AdapterListChangedCallback;
import com.taobao.taopai.dlc.ContentItem;
import com.taobao.taopai.dlc.ContentNode;
import com.taobao.taopai.dlc.StyleContentDirectory;

public class PasterItemAdapter extends RecyclerView.Adapter<PasterItemAdapter.PasterVH> {
    private static final String TAG = "PasterItemAdapter";
    private static final int DOWNLOADED = 1;
    private static final int UN_DOWNLOAD = 0;
    private final StyleContentDirectory directory;
    private final AdapterListChangedCallback<ObservableList<ContentNode>> listCallback;

    private final CatalogNavigation navigation;

    private TaopaiParams params;

    public PasterItemAdapter(final CatalogNavigation nav, final StyleContentDirectory directory, TaopaiParams params) {
        this.directory = directory;
        this.params = params;

        this.navigation = nav;

        this.listCallback = new AdapterListChangedCallback<>(this);

        // Stable ids come from each node's runtime id, which lets RecyclerView keep matching rows
        // to nodes when the list changes.
        setHasStableIds(true);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Paired with the removal in onDetachedFromRecyclerView, so the directory's list stops
        // calling into this adapter once it is detached.
        super.onAttachedToRecyclerView(recyclerView);
        directory.getChildNodes().addOnListChangedCallback(listCallback);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        directory.getChildNodes().removeOnListChangedCallback(listCallback);
        super.onDetachedFromRecyclerView(recyclerView);
    }

    private View inflateItem(ViewGroup parent, int resid) {
        return LayoutInflater.from(parent.getContext()).inflate(resid, parent, false);
    }

    @Override
    public PasterVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PasterVH(inflateItem(parent, R.layout.taopai_paster_item));
    }

    @Override
    public void onBindViewHolder(PasterVH holder, int position) {
        // Assumes every child of this directory is a ContentItem; any other node type throws
        // ClassCastException.
        final ContentItem item = (ContentItem) directory.getChildNodes().get(position);
        final boolean selected = navigation.isSelected(item);

        holder.bind(item, selected);
    }

    @Override
    public int getItemCount() {
        return directory.getChildNodes().size();
    }

    @Override
    public long getItemId(int position) {
        final ContentNode node = directory.getChildNodes().get(position);
        return node.getRuntimeId();
    }

    public class PasterVH extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView icon;

        public ProgressBar recordProgress;
        public ImageView statusView;

        public ImageView sceneImage;

        public PasterVH(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            recordProgress = itemView.findViewById(R.id.tp_record_pb);
            statusView = itemView.findViewById(R.id.status);
            sceneImage = itemView.findViewById(R.id.tp_scence);
            itemView.setOnClickListener(this);
        }

        @SuppressLint("ResourceType")
        public void bind(ContentItem item, boolean isSelected) {
            final PasterItemBean bean = item.getPasterItem();
            final boolean loaded = item.hasContent();
            final boolean loading = item.isLoading();

            // The cover is hidden only for an unselected item that is loading or loaded. A
            // selected item shows it activated, an untouched unselected item shows it plain, and
            // an unselected item that is loading or loaded shows none.
            boolean showCover = !isSelected && (loading || loaded) ? false : true;

            // Runs on every bind, so a row that scrolls back into view or is rebound is reported
            // again.
            RecordPageTracker.TRACKER.trackEmojiExposure(bean.tid, directory.getName(), params);

            statusView.setActivated(isSelected);
            statusView.setVisibility(showCover ? View.VISIBLE : View.GONE);

            recordProgress.setVisibility(loading ? View.VISIBLE : View.GONE);

            TPAdapterInstance.imageAdapter.setImage(bean.coverUrl, icon);
            icon.setContentDescription(bean.name);

            // The scene marker and the extra item exposure event both depend only on the bean
            // carrying a product itemId.
            sceneImage.setVisibility(bean.itemId != null ? View.VISIBLE : View.GONE);

            if (bean.itemId != null) {
                RecordPageTracker.TRACKER.trackEmojiItemExposure(bean.tid, bean.itemId, params);
            }
        }

        @Override
        public void onClick(View v) {
            // The position can be NO_POSITION while a change is waiting for layout; ignoring the
            // tap then avoids reading a stale list index.
            final int adapterPosition = getAdapterPosition();
            if (RecyclerView.NO_POSITION == adapterPosition) {
                return;
            }

            final ContentItem item = (ContentItem) directory.getChildNodes().get(adapterPosition);

            final PasterItemBean bean = item.getPasterItem();
            RecordPageTracker.TRACKER.trackEmojiSelected(bean.tid, directory.getName(), params);

            // The adapter position is passed as the index, so the navigation can later tell this
            // directory which row to redraw.
            navigation.selectItem(directory, item, adapterPosition);
        }
    }
}
