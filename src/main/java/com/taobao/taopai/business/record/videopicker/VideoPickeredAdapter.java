/*
 * Shows the list of picked videos, each row with a thumbnail, a minutes:seconds duration and a
 * delete control. The list passed to the constructor is only read here: drags and delete taps go
 * to the hosting VideoPickerActivity through its moved and delete methods, and the adapter never
 * changes the list itself. Whoever owns the list must change it and notify this adapter.
 */
package com.taobao.taopai.business.record.videopicker;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.record.model.VideoInfo;
import com.taobao.taopai.business.share.imgpicker.LocalImageLoader;
import com.taobao.taopai.embed.ImageSupport;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class VideoPickeredAdapter extends RecyclerView.Adapter<VideoPickeredAdapter.VideoPickeredViewHolder>
        implements ItemTouchHelperInterface {

    private Context mContext;
    /**
     * The constructor stores this reference and does not copy the list, so getItemCount and
     * bindItem always read the caller's current contents.
     */
    private List<VideoInfo> mDataSource;
    private LocalImageLoader imageLoader;

    public VideoPickeredAdapter(Context context, List<VideoInfo> dataSource) {
        imageLoader = LocalImageLoader.getInstance();
        mDataSource = dataSource;
        mContext = context;
    }

    public VideoPickeredViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.taopai_listitem_video_picker_video_picked_thumbnails, parent, false);
        return new VideoPickeredViewHolder(view);
    }

    /**
     * A move is forwarded only when the context is a VideoPickerActivity. With any other context
     * the drag does nothing here, because this adapter never reorders the list.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (mContext instanceof VideoPickerActivity) {
            ((VideoPickerActivity)mContext).moved(fromPosition, toPosition);
        }
    }


    public void bindItem(final VideoPickeredViewHolder holder, int position) {
        VideoInfo data = mDataSource.get(position);
        long duration = data.getDuration();
        // Worked example: 125000 ms gives totalSeconds 125 and minute 2, so second is 125 - 120 =
        // 5. The row shows " 2:05": %2d pads the minutes with a space to two characters, and
        // seconds below 10 get a leading zero.
        long totalSeconds = TimeUnit.MILLISECONDS.toSeconds(duration);
        long minute = TimeUnit.MILLISECONDS.toMinutes(duration);
        long second = totalSeconds - TimeUnit.MINUTES.toSeconds(minute);
        holder.durationText.setText(String.format("%2d", minute) + ":" + (second < 10 ? "0" + second : second));

        Uri uri = ImageSupport.getDefaultVideoThumbnailUri(holder.itemView.getContext(), data.videoId);
        ImageSupport.setImageUri(holder.thumbnailView, uri);
        holder.chooseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not captured at bind time. After
                // earlier moves or deletions the row's current place is still what gets deleted.
                if (mContext instanceof VideoPickerActivity) {
                    ((VideoPickerActivity)mContext).delete(holder.getLayoutPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataSource.size();
    }

    @Override
    public void onBindViewHolder(VideoPickeredViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public VideoPickeredViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }


    /**
     * Each holder looks up the three child views once when its row is inflated; the duration text
     * goes into the view with id tv_video_name.
     */
    public class VideoPickeredViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnailView;
        ImageView chooseImageView;
        TextView durationText;

        public VideoPickeredViewHolder(View itemView) {
            super(itemView);
            thumbnailView = (ImageView)itemView.findViewById(R.id.iv_thumbnail);
            chooseImageView = (ImageView)itemView.findViewById(R.id.tp_video_choose_imageview);
            durationText = (TextView)itemView.findViewById(R.id.tv_video_name);
        }
    }
}
