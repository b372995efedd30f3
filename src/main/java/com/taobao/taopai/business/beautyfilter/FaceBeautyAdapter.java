/*
 * Shows a list of face templates in a RecyclerView, one row per TPFaceInfo, and reports taps on a
 * row's image through a FilterInterface. onCreateViewHolder and onBindViewHolder only forward to
 * inflateViewHolder and bindFilterHolder, which do the work. The list given to the constructor is
 * kept as given and read on every count and bind. setFilterInterface must be called before any
 * image is tapped, because the click handler calls it with no null check.
 */
package com.taobao.taopai.business.beautyfilter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.image.adaptive.image.ImageOptions;
import com.taobao.taopai.embed.ImageSupport;

import java.util.List;

public class FaceBeautyAdapter extends RecyclerView.Adapter<FaceBeautyAdapter.FilterViewHolder> {

    /**
     * Stored by reference from the constructor; getItemCount and every bind read this same list.
     */
    private List<FaceTemplateManager.TPFaceInfo> faceInfoList;
    private Context mContext;
    FilterInterface filterInterface;

    public FaceBeautyAdapter(Context context, List<FaceTemplateManager.TPFaceInfo> faceInfos) {
        this.faceInfoList = faceInfos;
        mContext = context;
    }

    public FilterViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rootView = inflater.inflate(R.layout.taopai_item_recorder_face_type, parent, false);

        return new FilterViewHolder(rootView);
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public void setFilterInterface(FilterInterface filterInterface) {
        this.filterInterface = filterInterface;
    }

    /**
     * Binds one row from faceInfoList. A null entry returns before any view is touched, so the
     * holder keeps whatever it showed before.
     */
    public void bindFilterHolder(final FilterViewHolder holder, final int position) {

        final FaceTemplateManager.TPFaceInfo faceInfo = faceInfoList.get(position);
        if (faceInfo == null) {
            return;
        }

        // Built fresh on each bind and sized from the corner-radius dimension, then set on the
        // view before the drawable is assigned.
        final ImageOptions imageOptions = new ImageOptions.Builder()
                .setSizeFromContext(mContext, R.dimen.taopai_face_detail_corner_radius)
                .build();

        ImageSupport.setImageOptions(holder.filterImage, imageOptions);
        ImageSupport.setImageResource(holder.filterImage, faceInfo.drawableId);

        holder.mTitleTextView.setText(faceInfo.name);

        // A typeIndex of 1 marks the chosen template: the cover and check image are shown and the
        // title is enabled. Any other value hides the cover with INVISIBLE, which keeps its space,
        // and removes the check image with GONE.
        if (faceInfo.typeIndex == 1) {
            holder.chooseCover.setVisibility(View.VISIBLE);
            holder.chooseImage.setVisibility(View.VISIBLE);
            holder.mTitleTextView.setEnabled(true);
        } else {
            holder.chooseCover.setVisibility(View.INVISIBLE);
            holder.chooseImage.setVisibility(View.GONE);
            holder.mTitleTextView.setEnabled(false);
        }

        // The listener captures the position passed to this bind, and that index is what
        // onItemChoosed receives.
        holder.filterImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterInterface.onItemChoosed(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return faceInfoList.size();
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        bindFilterHolder(holder, position);
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {

        private ImageView filterImage;
        private TextView mTitleTextView;
        private View chooseCover;
        private ImageView chooseImage;

        public FilterViewHolder(View itemView) {
            super(itemView);
            filterImage = (ImageView) itemView.findViewById(R.id.filter_imageview);
            mTitleTextView = (TextView) itemView.findViewById(R.id.filter_textview);
            chooseCover = itemView.findViewById(R.id.filter_choose_coverview);
            chooseImage = (ImageView) itemView.findViewById(R.id.filter_choose_imageview);
        }
    }

    public interface FilterInterface {
        void onItemChoosed(int position);
    }
}
