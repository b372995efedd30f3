package com.taobao.taopai.business.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.logging.Log;

import java.util.List;

/**
 * Shows video frame thumbnails, each a CoverData holding a frame timestamp, a bitmap and a
 * selected flag, with one cover selected at a time. A click is first reported to the item
 * listener, then selects the cover if its image view shows a live bitmap. selectCover updates the
 * flags and rebinds everything, and binding the selected item reports its bitmap and timestamp to
 * the cover listener. Bitmaps supplied through setBitmap only appear on the next bind, which the
 * scroll listener triggers whenever scrolling comes to rest.
 */
public class VideoCoversAdapter extends RecyclerView.Adapter<VideoCoversAdapter.CoverImageViewHolder> {

    private static final String TAG = "VideoCover";
    private Context mContext;
    private RecyclerView mRecyclerView;
    private OnCoverSelectedListener coverSelectedListener;
    private OnItemClickListener itemClickListener;
    /**
     * The caller's list is shared, not copied, and selection and bitmaps are written into its
     * CoverData objects in place.
     */
    private List<CoverData> covers;

    private boolean ignoreSelection;

    public VideoCoversAdapter(RecyclerView recyclerView, List<CoverData> covers) {
        mContext = recyclerView.getContext();
        mRecyclerView = recyclerView;
        this.covers = covers;
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // On reaching idle, every item is rebound, which picks up bitmaps set by setBitmap
                // while scrolling.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        ignoreSelection = false;
                        notifyDataSetChanged();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        ignoreSelection = false;
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        break;
                }
            }
        });
    }

    @Override
    public CoverImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCoverViewHolder(parent, viewType);
    }

    public CoverImageViewHolder createCoverViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.taopai_listitem_video_cover, parent, false);
        return new CoverImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CoverImageViewHolder holder, int position) {
        bindCover(holder, position);
    }

    public void bindCover(final CoverImageViewHolder holder, final int position) {
        Log.e(TAG, "[onBindViewHolder]position: " + position);
        final CoverData coverData = covers.get(position);
        // The tag records the CoverData first drawn into this view. It is not updated in the
        // timestamp branch below, so later binds compare against that first timestamp.
        final CoverData tag = (CoverData) holder.mImageView.getTag();
        // If both the tag and the bitmap are null, the view is left as it is until a later bind.
        if (tag == null && coverData.bitmap != null) {
            Log.e(TAG, "[onBindViewHolder] ImageView has not been set before");
            holder.mImageView.setImageBitmap(coverData.bitmap);
            holder.mImageView.setTag(coverData);
        } else if (tag != null && tag.frameTimestamp != coverData.frameTimestamp) {
            Log.e(TAG, "[onBindViewHolder] ImageView has been set before, but not the same frame timestamp.");
            holder.mImageView.setImageBitmap(coverData.bitmap);
        }
        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the current layout position instead of the captured one, since the item
                // may have moved since binding.
                int position = holder.getLayoutPosition();

                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }

                // Assumes the image is a BitmapDrawable. Clicking a cover with no bitmap, or a
                // recycled one, still reaches the item listener but does not select it.
                BitmapDrawable drawable = (BitmapDrawable) holder.mImageView.getDrawable();
                if (drawable == null || drawable.getBitmap() == null) {
                    return;
                }
                if (drawable.getBitmap().isRecycled()) {
                    return;
                }

                selectCover(position);
            }
        });
        holder.setSelected(coverData.selected);
        // Every bind of the selected item calls the listener, so the same cover can be reported
        // several times, for example after each idle scroll refresh.
        if (coverSelectedListener != null && coverData.selected) {
            BitmapDrawable drawable = (BitmapDrawable) holder.mImageView.getDrawable();
            if (drawable == null || drawable.getBitmap() == null) {
                return;
            }
            if (drawable.getBitmap().isRecycled()) {
                return;
            }

            if (drawable.getBitmap() == null) {
                return;
            }
            if (drawable.getBitmap().isRecycled()) {
                return;
            }

            coverSelectedListener.onCoverSelect(drawable.getBitmap(), coverData.frameTimestamp);
        }
    }

    public void setOnCoverSelectedListener(OnCoverSelectedListener listener) {
        coverSelectedListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setCovers(List<CoverData> covers) {
        this.covers = covers;
    }

    public List<CoverData> getCovers() {
        return covers;
    }

    @Override
    public int getItemCount() {
        if (covers == null) {
            return 0;
        }
        return covers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Giving each position its own view type means a holder is only reused for the same
        // position, which keeps the tag comparison in bindCover tied to one cover.
        return position;
    }

    /**
     * Positions past the end are ignored. A negative position, such as RecyclerView.NO_POSITION,
     * passes the check and leaves every cover unselected.
     */
    public void selectCover(int position) {
        if (covers == null) {
            return;
        }
        if (covers.size() <= position) {
            return;
        }

        for (int i = 0; i < covers.size(); i++) {
            CoverData coverData = covers.get(i);
            if (i == position) {
                coverData.selected = true;
            } else {
                coverData.selected = false;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Does not notify the adapter, so the new bitmap shows only on the next rebind.
     */
    public void setBitmap(int position, Bitmap bitmap) {
        if (position < 0 || position >= covers.size()) {
            return;
        }
        CoverData coverData = covers.get(position);
        coverData.bitmap = bitmap;
    }

    /**
     * A timestamp of 0 is a valid frame. The timestamp also tells a reused view whether its image
     * must change.
     */
    public static class CoverData {
        final int frameTimestamp;
        public Bitmap bitmap;
        boolean selected;

        public CoverData(int frameTimestamp, boolean selected) {
            this.frameTimestamp = frameTimestamp;
            this.selected = selected;
        }
    }

    public static class CoverImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImageView;
        private View container;

        CoverImageViewHolder(View itemView) {
            super(itemView);
            container=itemView.findViewById(R.id.fl_taopai_share_covers_current_cover_container);
            mImageView = (ImageView) itemView.findViewById(R.id.img_taopai_share_covers_current_cover);
        }
        /**
         * The container and the image both take the selected state, so either can style the
         * selection.
         */
        public void setSelected(boolean isSelected){
            container.setSelected(isSelected);
            mImageView.setSelected(isSelected);
        }
    }

    public interface OnCoverSelectedListener {
        void onCoverSelect(Bitmap bitmap, int frameTimeStamp);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}
