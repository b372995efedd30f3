/*
 * Feeds thumbnails of a MediaImage list into a RecyclerView, loading each path through the
 * Pissarro image loader scaled to fit within 300 by 300. At most one position is marked selected,
 * and its item view is drawn activated. Callers replace, add or remove items, and each change is
 * followed by the matching RecyclerView notification. Clicks go to an
 * AdapterView.OnItemClickListener with a null parent and the adapter position passed as both
 * position and id.
 */
package com.taobao.taopai.business.image.preview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.image.Pissarro;
import com.taobao.taopai.business.image.adaptive.image.ImageOptions;
import com.taobao.taopai.business.image.edit.entities.MediaImage;
import com.taobao.taopai.business.image.util.Collections;

import java.util.ArrayList;
import java.util.List;

public class BottomPreviewAdapter extends RecyclerView.Adapter<BottomPreviewAdapter.BottomViewHolder> {

    /**
     * setImages stores the caller's list itself. So addImage and removeImage also change the
     * caller's list.
     */
    private List<MediaImage> images;

    private final ImageOptions mOptions;

    private final LayoutInflater mInflater;

    /**
     * -1 means no item is selected, because no adapter position equals it.
     */
    private int selectedPosition;

    private AdapterView.OnItemClickListener mOnItemClickListener;

    public BottomPreviewAdapter(Context context) {
        images = new ArrayList<>();
        selectedPosition = -1;
        mInflater = LayoutInflater.from(context);
        mOptions = new ImageOptions.Builder()
            .setScaleToFit()
            .setMaxSizeCompat(300, 300)
            .build();
    }

    public BottomViewHolder createBottomViewHolder(ViewGroup parent, int viewType) {
        return new BottomViewHolder(mInflater
            .inflate(R.layout.taopai_bottom_item, parent, false));
    }

    public void addImage(MediaImage image) {
        images.add(image);
        // The new item is at the last index. For example, adding a fourth image gives size 4 and
        // notifies insertion at 3.
        notifyItemInserted(images.size() - 1);
    }

    public void bindBottomViewHolder(BottomViewHolder holder, int position) {
        MediaImage image = images.get(position);
        Pissarro.getImageLoader()
            .display(image.getPath(), mOptions, holder.mImageView);
        // Recycled views are always rebound with this flag. So only the item at selectedPosition
        // stays activated.
        holder.itemView.setActivated(position == selectedPosition);
    }

    public void setImages(List<MediaImage> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    public void removeImage(MediaImage image) {
        // The index is read before removal, because the image can no longer be found once it is
        // removed.
        int index = images.indexOf(image);
        images.remove(image);
        notifyItemRemoved(index);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // A full refresh rebinds both the previously selected item and the new one, so each
        // updates its activated state.
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        return Collections.isEmpty(images) ? 0 : images.size();
    }

    @Override
    public void onBindViewHolder(BottomViewHolder holder, int position) {
        bindBottomViewHolder(holder, position);
    }

    @Override
    public BottomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBottomViewHolder(parent, viewType);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public class BottomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final ImageView mImageView;

        public BottomViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mImageView = (ImageView) itemView.findViewById(R.id.bottom_image);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // getAdapterPosition gives the item's current position even after inserts or
                // removals since it was bound. It can be RecyclerView.NO_POSITION (-1) while
                // layout is changing, so listeners should range-check it.
                mOnItemClickListener.onItemClick(null, v, getAdapterPosition(), getAdapterPosition());
            }
        }
    }
}
