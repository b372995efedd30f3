/*
 * Shows one numbered tile per recording guide in a RecyclerView. The list passed to setData only
 * fixes the item count, while a separate position-keyed map of TemplateSegment supplies thumbnails
 * for the tiles that have one, and the selected position picks the highlighted background. Tapping
 * a tile's image reports its adapter position to an AdapterView.OnItemClickListener. Each setter
 * except the click listener triggers a full rebind through notifyDataSetChanged.
 */
package com.taobao.taopai.social.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.social.bean.TemplateSegment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplateSegmentAdapter extends RecyclerView.Adapter<TemplateSegmentAdapter.SegmentViewHolder> {

    /**
     * Only the size of this list is read; its elements never reach the views.
     */
    private List<TaopaiParams.RecordingGuide> mSegments = new ArrayList<>();
    private Context mContext;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    /**
     * Starts at 0, so the first tile shows as selected until setSelectedPosition is called.
     */
    private int mSelectedPosition;
    /**
     * Keys are adapter positions; a position with no entry shows no thumbnail.
     */
    private Map<Integer, TemplateSegment> segmentMap = new HashMap<>();

    public TemplateSegmentAdapter(Context context) {
        this.mContext = context;
    }

    public TemplateSegmentAdapter.SegmentViewHolder createSegmentViewHolder(ViewGroup viewGroup, int viewType) {
        return new SegmentViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.taopai_social_segment_item,viewGroup,false));
    }

    public void bindSegmentViewHolder(TemplateSegmentAdapter.SegmentViewHolder segmentViewHolder, int position) {
        // Labels are 1-based, so position 0 shows "1".
        segmentViewHolder.indexText.setText(String.valueOf(position + 1));
        if(position == mSelectedPosition){
            segmentViewHolder.mImageView.setBackground(mContext.getResources().getDrawable(R.drawable.taopai_social_segment_selected));
            segmentViewHolder.indexText.setSelected(true);
        }else {
            segmentViewHolder.indexText.setSelected(false);
            segmentViewHolder.mImageView.setBackground(mContext.getResources().getDrawable(R.drawable.taopai_social_segment_unselected));
        }

        if(segmentMap.containsKey(position)) {
            TemplateSegment segment = segmentMap.get(position);
            segmentViewHolder.mImageView.setImageBitmap(segment.thumbnail);
        }else {
            // Clearing the bitmap stops a recycled holder from keeping the thumbnail of the item
            // it showed before.
            segmentViewHolder.mImageView.setImageBitmap(null);
        }
    }


    public class SegmentViewHolder extends RecyclerView.ViewHolder{

        private ImageView mImageView;
        private TextView indexText;
        public SegmentViewHolder(View itemView) {
            super(itemView);
            indexText = itemView.findViewById(R.id.index);
            mImageView = itemView.findViewById(R.id.segment_image);
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while a data
                    // change is waiting for layout, and that value is passed on unchanged.
                    int position = getAdapterPosition();
                    if (mOnItemClickListener != null) {
                        // There is no AdapterView here, so the parent argument is null and the
                        // position also serves as the item id.
                        mOnItemClickListener.onItemClick(null, v, position, position);
                    }
                }
            });
        }

    }

    public void setSegmentMap(Map<Integer, TemplateSegment> segmentMap) {
        // The caller's map is kept by reference, so later changes to it appear at the next rebind.
        this.segmentMap = segmentMap;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mSegments.size();
    }

    @Override
    public void onBindViewHolder(@NonNull TemplateSegmentAdapter.SegmentViewHolder viewHolder, int position) {
        bindSegmentViewHolder(viewHolder, position);
    }

    @NonNull
    @Override
    public TemplateSegmentAdapter.SegmentViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return createSegmentViewHolder(viewGroup, viewType);
    }


    public void setData(List<TaopaiParams.RecordingGuide> segments){
        // A null list keeps the current one but still refreshes the views.
        if(segments != null)
            mSegments = segments;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setSelectedPosition(int position) {
        // Skips the rebind when the position has not changed.
        if(mSelectedPosition != position) {
            this.mSelectedPosition = position;
            notifyDataSetChanged();
        }
    }
}
