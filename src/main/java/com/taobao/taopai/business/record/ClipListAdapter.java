/*
 * Shows the clips of a VideoListModel as thumbnails and keeps the highlighted row in step with the
 * model's current clip. A tap selects the clip by its stable item id through the model. When the
 * model reports a currentIndex change, updateSelection redraws the previously and newly selected
 * rows. Each ViewHolder loads its thumbnail asynchronously through the Thumbnailer and cancels its
 * earlier request when it is bound again.
 */
package com.taobao.taopai.business.record;

import android.databinding.Observable;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.edit.BR;
import com.taobao.tixel.api.android.ThumbnailRequest;
import com.taobao.tixel.api.android.Thumbnailer;
import com.taobao.tixel.dom.v1.VideoTrack;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;

public class ClipListAdapter extends RecyclerView.Adapter<ClipListAdapter.ViewHolder> {
    private final VideoListModel videoModel;
    /**
     * Adapter position of the highlighted row, -1 until a selection is known; set both by
     * updateSelection and when a selected row is bound.
     */
    private int selectedPosition = -1;

    private final Thumbnailer thumbnailer;
    private final Observable.OnPropertyChangedCallback onPropertyChanged;

    /**
     * Maps the model's current index to an adapter position, then redraws the new row and, if
     * there was one, the old row; with no earlier selection only the new row is redrawn.
     */
    private void updateSelection()
    {
        final int oldIndex = selectedPosition;
        selectedPosition = videoModel.indexOfTrack(videoModel.getCurrentIndex());
        notifyItemChanged(selectedPosition);
        if (oldIndex >= 0) {
            notifyItemChanged(oldIndex);
        }
    }

    public ClipListAdapter(VideoListModel videoList, Thumbnailer thumbnailer)
    {
        this.onPropertyChanged = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // Only currentIndex changes matter here; other property ids fall through the
                // switch.
                switch (propertyId) {
                    case BR.currentIndex: // selection changed
                        updateSelection();
                        break;
                }
            }
        };

        // Stable ids come from the model, which lets RecyclerView keep row views across data
        // changes; this has to be set before the adapter gains observers.
        setHasStableIds(true);

        this.videoModel = videoList;
        this.thumbnailer = thumbnailer;
        videoList.addOnPropertyChangedCallback(onPropertyChanged);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.taopai_item_preview_thumb, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int index) {
        final VideoTrack track = videoModel.getTrack(index);
        holder.load(thumbnailer, track);
        // The activated state drives the row's selected look, and recording the index here keeps
        // updateSelection's old index right even before the first change.
        final boolean selected = videoModel.isSelected(index);
        holder.itemView.setActivated(selected);
        if (selected) {
            selectedPosition = index;
        }
    }

    @Override
    public int getItemCount() {
        return videoModel.getItemCount();
    }

    @Override
    public long getItemId(int position) {
        return videoModel.getItemId(position);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, BiConsumer<Bitmap,Throwable> {
        private ThumbnailRequest request;
        private Disposable disposable;

        public ViewHolder(View view) {
            super(view);

            view.setOnClickListener(this);
        }

        public void showThumbnail(Bitmap thumbnail, Throwable error) {
            ((ImageView) itemView).setImageBitmap(thumbnail);
        }

        void load(Thumbnailer thumbnailer, VideoTrack track) {
            // Disposing the earlier request first stops a recycled holder from showing a bitmap
            // for the track it was bound to before.
            if (null != disposable) {
                disposable.dispose();
                disposable = null;
            }

            // Each load builds a new request for the frame at timestamp zero of the track's file.
            request = new ThumbnailRequest();
            request.path = track.getPath();
            request.flags = 80;
            request.timestampUs = 0L;

            disposable = thumbnailer.requestThumbnail(request)
                    .subscribe(this);
        }

        @Override
        public void accept(Bitmap thumbnail, Throwable error) throws Exception {
            showThumbnail(thumbnail, error);
        }

        @Override
        public void onClick(View v) {
            // Selection goes through the model by stable id, not by position; the row's look
            // changes only when updateSelection runs.
            long itemId = getItemId();
            videoModel.selectItemId(itemId);
       }
    }
}
