/*
 * RecyclerView adapter for the picker grid. Each cell shows a thumbnail built from the video id,
 * the duration as minutes:seconds, a check marker and a cover view. The cover appears when the
 * activity has set a ratio type and the video's type differs from it. The adapter holds the
 * caller's list rather than a copy, so the activity's changes show after it notifies. A cell tap
 * is forwarded to VideoPickerActivity.itemclicked with the holder's position at the moment of the
 * tap.
 */
package com.taobao.taopai.business.record.videopicker;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.record.model.VideoInfo;
import com.taobao.taopai.business.share.imgpicker.LocalImageLoader;
import com.taobao.taopai.business.util.ScreenUtils;
import com.taobao.taopai.embed.ImageSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * android 视频时长显示
 */
public class VideoPickerAdapterV2 extends RecyclerView.Adapter<VideoPickerAdapterV2.VideoInfoVideoHolder> {


    /**
     * Replaced in the constructor by the caller's list.
     */
    private List<VideoInfo> mDataSource = new ArrayList<>();
    private Context mContext ;
    private LocalImageLoader imageLoader = LocalImageLoader.getInstance();
    private int itemHeight ;
    /**
     * -1 means no filter, so no cell is covered.
     */
    private int ratioType = -1 ;
    public final int SPAN_COUNT = 3 ;
    private int radius = 0;      // 圆角设置

    /**
     * radius is stored but not read by the code here.
     */
    public VideoPickerAdapterV2(Context context,List<VideoInfo> data, int radius) {
        mContext = context;
        this.mDataSource = data;
        this.radius = radius;
        Resources resources = context.getResources();
        int gap = resources.getDimensionPixelSize(R.dimen.taopai_video_picker_gap);
        resources.getDimensionPixelSize(R.dimen.taopai_video_picker_decor_size);
        // Cell height is the screen width minus two gaps, split over three columns. For example, a
        // width of 1080 with a gap of 6 gives (1080 - 12) / 3 = 356.
        itemHeight = (ScreenUtils.getScreenWidth(context) - gap * 2) / SPAN_COUNT;
    }

    @Override
    public void onBindViewHolder(VideoInfoVideoHolder holder, int position) {
        bindHolder(holder, position);
    }


    @Override
    public VideoInfoVideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return mDataSource.size();
    }


    public void bindHolder(final VideoInfoVideoHolder holder, int position) {
        final VideoInfo video = mDataSource.get(position);
        long totalMilliSeconds = video.getDuration();
        long minutes = TimeUnit.MILLISECONDS.toMinutes(totalMilliSeconds);
        // Seconds left after whole minutes. For example, 65000 ms gives minutes 1 and second 65 -
        // 60 = 5, shown as " 1:05".
        long second = TimeUnit.MILLISECONDS.toSeconds(totalMilliSeconds) - TimeUnit.MINUTES.toSeconds(minutes);
        holder.tvTitle.setText( String.format("%2d", minutes) + ":" + (second <10 ? ("0" + second ): second ));
        Uri uri = ImageSupport.getDefaultVideoThumbnailUri(holder.itemView.getContext(), video.videoId);
        ImageSupport.setImageUrl(holder.thumbnailView,uri.toString());
        // isSingleMode returns true, so the check marker stays hidden. The image below is still
        // set so that a recycled cell shows the right state if it is made visible.
        if (isSingleMode()) {
            holder.chooseView.setVisibility(View.GONE);
        } else {
            holder.chooseView.setVisibility(View.VISIBLE);
        }

        if(video.checked ){
            holder.chooseView.setImageResource(R.drawable.toapai_video_choose);
        }else{
            holder.chooseView.setImageResource(R.drawable.toapai_video_normal);
        }

        // A cell is covered only when a filter is set and the video's ratio type does not match
        // it.
        if(video.getRatioType() != ratioType && ratioType != -1 ){
            holder.coverView.setVisibility(View.VISIBLE);
        }else{
            holder.coverView.setVisibility(View.GONE);;

        }

        // 添加点击事件,触发选择动作
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads getLayoutPosition at tap time rather than capturing position, so the index
                // stays correct after the list changes. Taps do nothing when the context is not
                // the picker activity.
                if(mContext instanceof VideoPickerActivity){
                    ((VideoPickerActivity)mContext).itemclicked(holder.getLayoutPosition());
                }
            }
        });

    }


    public VideoInfoVideoHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.taopai_listitem_video_picker_video_new_thumbnails,parent,false);
        return new VideoInfoVideoHolder(view);
    }

    public class VideoInfoVideoHolder extends RecyclerView.ViewHolder {
        ImageView thumbnailView;
        View itemView;
        TextView tvTitle;
        ImageView chooseView;
        View coverView;

        /**
         * Every cell gets the computed itemHeight, with the width left to the grid column.
         */
        public VideoInfoVideoHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
            params.height = itemHeight;
            itemView.setLayoutParams(params);
            thumbnailView = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_video_name);
            chooseView = (ImageView) itemView.findViewById(R.id.tp_video_choose_imageview);
            coverView = itemView.findViewById(R.id.tp_video_cover_view);

        }
    }


    public VideoInfo getItem(int position){
        return mDataSource.get(position);
    }


    /**
     * Always true, so the check marker is never shown.
     */
    private boolean isSingleMode() {
        return true;
    }

    /**
     * Takes effect only after the caller notifies the adapter, because covers are set during
     * binding.
     */
    public void setRatioType(int  ratioType){
        this.ratioType = ratioType ;
    }
}
