/*
 * Backs a grid of media images with numbered multi-selection. mData is the shown list, and
 * mCheckedMediaImages holds the selected images in the order they were picked. Each cell's badge
 * shows that image's 1-based index in the selection list. Tapping a badge runs toggleSelection,
 * which checks the configured maximum, updates the selection, renumbers visible badges and then
 * notifies the checked-change listener. Tapping an image reports its position to the item click
 * listener. The data can be swapped wholesale, or through a DiffUtil result computed on an
 * AsyncTask, where mData is replaced only in onPostExecute after the updates are dispatched.
 */
package com.taobao.taopai.business.image.album.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.image.Pissarro;
import com.taobao.taopai.business.image.adaptive.image.ImageOptions;
import com.taobao.taopai.business.image.album.view.CheckableView;
import com.taobao.taopai.business.image.edit.entities.MediaImage;
import com.taobao.taopai.business.image.external.Config;

import java.util.ArrayList;
import java.util.List;

public class MediaImageAdapter extends RecyclerView.Adapter<MediaImageAdapter.MediaImageViewHolder> {

    private Context mContext;

    private RecyclerView mRecyclerView;

    private LayoutInflater mInflater;

    /**
     * Starts empty so getItemCount works before any data is set; setData and the diff path replace
     * it by reference with the caller's list.
     */
    private List<MediaImage> mData = new ArrayList<>();

    /**
     * Order matters: an image's index here plus one is the number on its badge. setChecked
     * replaces it with the caller's list, and getChecked and the listener receive this same list.
     */
    private List<MediaImage> mCheckedMediaImages = new ArrayList<>();

    private AdapterView.OnItemClickListener mOnItemClickListener;

    private OnCheckedChangeListener mOnCheckedChangeListener;

    private ImageOptions mOptions;

    /**
     * Config is captured once per adapter; the maximum count and the multiple-selection flag are
     * read from it later.
     */
    private Config mConfig;

    {
        mConfig = Pissarro.getInstance().getConfig();

        mOptions = new ImageOptions.Builder()
                .setScaleToFit()
                .setMaxSizeCompat(300, 300)
                .build();
    }

    public MediaImageAdapter(Context context, RecyclerView recyclerView) {
        this(context, recyclerView, false);
    }

    /**
     * useAlternatePath picks the resolved path over the load path when thumbnails are drawn.
     */
    public MediaImageAdapter(Context context, RecyclerView recyclerView, boolean useAlternatePath) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mRecyclerView = recyclerView;
        this.useAlternatePath = useAlternatePath;
    }

    /**
     * The limit is checked only when the badge is unchecked, that is, on a new selection.
     * Deselecting is always allowed. With a maximum of 9 and 9 already picked, a tenth tap shows
     * the dialog and changes nothing.
     */
    private void toggleSelection(CheckableView v, MediaImageViewHolder holder) {
        int maxCount = mConfig.getMaxCount();
        if (!v.isChecked()) {
            if (mCheckedMediaImages.size() >= maxCount) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(String.format(
                        mContext.getString(R.string.taopai_pissarro_maximum_pic), maxCount));

                builder.setPositiveButton(mContext.getString(R.string.taopai_pissarro_permission_dialog_ok), null);
                builder.show();
                return;
            }
        }

        // A negative adapter position means the holder has no current data position, so the tap is
        // ignored.
        int position = holder.getAdapterPosition();
        if (position < 0) {
            return;
        }

        MediaImage mediaImage = mData.get(position);
        if (!v.isChecked()) {
            // After add the image is last, so its badge shows the new size; the third pick shows
            // 3.
            mCheckedMediaImages.add(mediaImage);
            v.setNumberWithAnimation(mCheckedMediaImages.indexOf(mediaImage) + 1);
        } else {
            // Removal shifts later picks down by one, so visible badges are renumbered. Removing
            // number 2 of 4 turns the old 3 and 4 into 2 and 3.
            mCheckedMediaImages.remove(mediaImage);
            refreshVisibleNumbers();
        }

        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(mCheckedMediaImages);
        }
    }

    /**
     * Updates badges only for laid-out cells; off-screen cells get their number from
     * bindItemHolder when rebound. The layout manager is cast to GridLayoutManager, so the
     * RecyclerView must use one. Layout positions are used directly as indexes into mData.
     */
    private void refreshVisibleNumbers() {
        GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        // -1 comes back when nothing is laid out, and then there is nothing to renumber.
        if (firstVisibleItemPosition == -1 || lastVisibleItemPosition == -1) {
            return;
        }

        for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
            MediaImageViewHolder holder = (MediaImageViewHolder) mRecyclerView.findViewHolderForLayoutPosition(i);
            // The loop stops at the first position that has no holder, leaving later cells as they
            // are.
            if (holder == null) {
                return;
            }

            MediaImage mediaImage = mData.get(i);
            if (mCheckedMediaImages.contains(mediaImage)) {
                holder.mCheckableView.setNumber(mCheckedMediaImages.indexOf(mediaImage) + 1);
            } else {
                holder.mCheckableView.setChecked(false);
            }
        }
    }

    public MediaImageViewHolder createItemHolder(ViewGroup parent, int viewType) {
        MediaImageViewHolder holder =  new MediaImageViewHolder(
                mInflater.inflate(R.layout.taopai_image_gallery_item, parent, false));

        // In single-selection mode the badge is hidden, so selection happens only through the item
        // click listener.
        if (!mConfig.isMultiple()) {
            holder.mCheckableView.setVisibility(View.GONE);
        }
        return holder;
    }

    private final boolean useAlternatePath;

    public void bindItemHolder(MediaImageViewHolder holder, int position) {
        MediaImage mediaImage = mData.get(position);

        String display = useAlternatePath ? mediaImage.getResolvedPath()
            : mediaImage.getLoadPath();

        Pissarro.getImageLoader().display(display, mOptions, holder.mImageView);

        // An unchecked image is reset explicitly because a recycled holder may still show an
        // earlier checked state.
        if (mCheckedMediaImages.contains(mediaImage)) {
            holder.mCheckableView.setNumber(mCheckedMediaImages.indexOf(mediaImage) + 1);
        } else {
            holder.mCheckableView.setChecked(false);
        }
    }

    /**
     * Full refresh: every row is rebound from the caller's list.
     */
    public void setData(List<MediaImage> data) {
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * Diffs the new list against mData with move detection off. mData is read on the background
     * thread, and it is replaced on the main thread only after dispatchUpdatesTo. scrollToTop then
     * jumps to the first item.
     */
    public void setDataWithDiff(final List<MediaImage> data, final boolean scrollToTop) {
        new AsyncTask<Void, Void, DiffUtil.DiffResult>() {
            @Override
            protected DiffUtil.DiffResult doInBackground(Void... params) {
                return DiffUtil.calculateDiff(new MediaImageDiffCallback(data, mData), false);
            }

            @Override
            protected void onPostExecute(DiffUtil.DiffResult diffResult) {
                super.onPostExecute(diffResult);
                diffResult.dispatchUpdatesTo(MediaImageAdapter.this);
                mData = data;
                if (scrollToTop) {
                    mRecyclerView.scrollToPosition(0);
                }
            }
        }.execute();
    }

    public List<MediaImage> getAll() {
        return mData;
    }

    public List<MediaImage> getChecked() {
        return mCheckedMediaImages;
    }

    public MediaImage getItem(int position) {
        return mData.get(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Ids are simply positions, so they do not follow an item when the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(MediaImageViewHolder holder, int position) {
        bindItemHolder(holder, position);
    }

    @Override
    public MediaImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * Same diff update as setDataWithDiff, but keeps the current scroll position.
     */
    public void replaceWithDiff(List<MediaImage> data) {
        setDataWithDiff(data, false);
    }

    /**
     * Adopts the caller's list as the selection and renumbers visible badges without calling the
     * checked-change listener.
     */
    public void setChecked(List<MediaImage> images) {
        mCheckedMediaImages = images;
        refreshVisibleNumbers();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        mOnCheckedChangeListener = onCheckedChangeListener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(List<MediaImage> checkedImages);
    }

    /**
     * Inner, not static, so the click handlers can reach toggleSelection and mOnItemClickListener.
     */
    public class MediaImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImageView;

        public CheckableView mCheckableView;

        public MediaImageViewHolder(final View v) {
            super(v);
            mImageView = (ImageView) v.findViewById(R.id.media_image);
            mCheckableView = (CheckableView) v.findViewById(R.id.media_check);
            mCheckableView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelection(mCheckableView, MediaImageViewHolder.this);
                }
            });
            mImageView.setTag(MediaImageViewHolder.this);
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = MediaImageViewHolder.this.getAdapterPosition();
                    if (null != mOnItemClickListener && position >= 0) {
                        // There is no AdapterView, so null is passed, and the position doubles as
                        // the id, matching getItemId.
                        mOnItemClickListener.onItemClick(null, v, position, position);
                    }
                }
            });
        }
    }
}
