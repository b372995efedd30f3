/*
 * Lists music tracks in a RecyclerView and binds cover, name, author, duration, like state, play
 * state and an edit area shown for the selected track. Rows report taps, like clicks and confirmed
 * choices through OnMusicSelectListener and OnLikeClickListener. Each tap and each exposure is
 * also tracked, through TPUTUtil.SelectMusic when type is TYPE_MUSIC and TPUTUtil.SelectOtherMusic
 * otherwise, labelled with the current category name. As a TrackRecyclerViewHelper.HelperCallback
 * it reports its data size and receives onTrack calls for exposure.
 */
package com.taobao.taopai.business.music2.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.music2.request.list.MusicInfo;
import com.taobao.taopai.business.share.imgpicker.utils.TimeUtils;
import com.taobao.taopai.business.util.TPUTUtil;
import com.taobao.taopai.business.util.TrackRecyclerViewHelper;
import com.taobao.taopai.common.Options;
import com.taobao.taopai.common.TPAdapterInstance;

import java.util.ArrayList;
import java.util.List;

public class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.MusicInfoHolder> implements TrackRecyclerViewHelper.HelperCallback{
    private List<MusicInfo> mMusicList = new ArrayList<>();
    private Options options;
    private TaopaiParams params;
    /**
     * Used as the category label in every tracking call until setCategoryName replaces it.
     */
    private String categoryName = "推荐";

    /**
     * Compared against type to choose which tracking family a click or exposure goes to. Any value
     * other than TYPE_MUSIC takes the SelectOtherMusic branch.
     */
    public static int TYPE_MUSIC = 100;
    public static int TYPE_OTHER = 101;
    private int type;

    /**
     * Cover images are requested through the shared options at size 256, with
     * taopai_ic_ww_default_pic_left passed as format.
     */
    public MusicListAdapter(TaopaiParams params,int type) {
        this.options = new Options();
        this.params = params;
        this.type = type;
        options.size = new Options.ImageSize(256);
        options.format = R.drawable.taopai_ic_ww_default_pic_left;
    }

    @Override
    public MusicInfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createMusicInfoHolder(parent, viewType);
    }

    public MusicInfoHolder createMusicInfoHolder(ViewGroup parent, int viewType) {
        return new MusicInfoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tp_music_info,parent,false));
    }

    @Override
    public void onBindViewHolder(MusicInfoHolder holder,int position) {
        bindMusicInfo(holder,position);
    }

    /**
     * Returns null at or past the end of the list. A negative index still throws from List.get.
     */
    public MusicInfo getMusicInfo(int index){
        if (index >= mMusicList.size()){
            return null;
        }
        return mMusicList.get(index);
    }

    public void bindMusicInfo(MusicInfoHolder holder, final int position) {
        final MusicInfo info = mMusicList.get(position);
        if (!TextUtils.isEmpty(info.logo)){
            TPAdapterInstance.imageAdapter.setImage(info.logo,holder.coverView,options);
        }

        if (!TextUtils.isEmpty(info.name)){
            holder.nameView.setText(info.name);
        }

        if (!TextUtils.isEmpty(info.author)){
            holder.anchorView.setText(info.author);
        }

        // duration is divided by 1000 before formatting, so 95000 becomes 95 seconds for
        // TimeUtils.formatDuration.
        holder.durationView.setText(TimeUtils.formatDuration((info.duration/1000)));

        if (info.selected){
            holder.editLayout.setVisibility(View.VISIBLE);
        }else {
            holder.editLayout.setVisibility(View.GONE);
        }
        if (info.hasLike){
            holder.likeView.setImageResource(R.drawable.taopai_music_select_like);
        }else {
            holder.likeView.setImageResource(R.drawable.taopai_music_select_no_like);
        }

        // State 0 shows the play icon, 1 shows only the progress bar, and 2 shows the pause icon.
        // Any other value leaves both views as they were last set.
        if (info.state == 0){
            holder.progressBar.setVisibility(View.GONE);
            holder.playView.setImageResource(R.drawable.taopai_music_select_play);
            holder.playView.setVisibility(View.VISIBLE);
        }else if (info.state ==1){
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.playView.setVisibility(View.GONE);
        }else if (info.state==2){
            holder.progressBar.setVisibility(View.GONE);
            holder.playView.setImageResource(R.drawable.taopai_music_select_pause);
            holder.playView.setVisibility(View.VISIBLE);
        }
        // Audition tracking runs on every row tap, whether or not a select listener is registered.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (musicSelectListener != null){
                    musicSelectListener.itemSelected(position,info);
                }

                if (type == TYPE_MUSIC) {
                    TPUTUtil.SelectMusic.trackAuditions(info.musicId,categoryName,"",params);
                } else {
                    TPUTUtil.SelectOtherMusic.trackClassAuditions(info.musicId,categoryName,"",params);
                }

            }
        });
        holder.likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (likeClickListener !=null){
                    likeClickListener.onLikeClick(position,info);
                }
            }
        });

        // A track with an empty filePath cannot be chosen. Selection tracking runs only when a
        // listener received the choice.
        holder.chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(info.filePath)){
                    return;
                }
                if (musicSelectListener != null){
                    musicSelectListener.musicSelected(position,info);
                    if (type != TYPE_MUSIC) {
                        TPUTUtil.SelectOtherMusic.trackClassMusicSelected(info.musicId,categoryName,"",params);
                    } else {
                        TPUTUtil.SelectMusic.trackMusicSelected(info.musicId,categoryName,"",params);
                    }
                }
            }
        });
    }

    private OnLikeClickListener likeClickListener;
    public void setLikeClickListener(OnLikeClickListener listener){
        this.likeClickListener = listener;
    }

    private OnMusicSelectListener musicSelectListener;
    public void setMusicSelectListener(OnMusicSelectListener selectListener){
        this.musicSelectListener = selectListener;
    }

    /**
     * contains and indexOf match by equals. The index is read before removal so that
     * notifyItemRemoved gets the row's old position.
     */
    public void removeMusic(MusicInfo info){
        if (mMusicList.contains(info)){
            int position = mMusicList.indexOf(info);
            mMusicList.remove(info);
            notifyItemRemoved(position);
        }
    }

    /**
     * 添加音乐
     */
    public void addMusics(List<MusicInfo> items){
        if (items == null || items.size()==0 || mMusicList == null){
            return;
        }
        int startPos  = mMusicList.size();
        mMusicList.addAll(items);
        notifyItemRangeChanged(startPos,items.size());
    }

    /**
     * 设置音乐
     */
    public void setMusics(List<MusicInfo> items){
        if (items == null || items.size()==0 || mMusicList == null){
            return;
        }
        mMusicList.clear();
        mMusicList.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (mMusicList !=null){
            return mMusicList.size();
        }else {
            return 0;
        }
    }

    /**
     * Lets TrackRecyclerViewHelper use the same count that the RecyclerView sees.
     */
    @Override
    public int getDataSize() {
        return getItemCount();
    }

    @Override
    public void onTrack(int position) {
        if (position < 0 || position >= mMusicList.size()){
            return;
        }

        MusicInfo info = mMusicList.get(position);
        if (type == TYPE_MUSIC) {
            TPUTUtil.SelectMusic.trackMusicExposure(info.musicId,categoryName,"",params);
        } else {
            TPUTUtil.SelectOtherMusic.trackClassMusicExposure(info.musicId,categoryName,"",params);
        }
    }

    /**
     * Affects only tracking calls made after this, including clicks on rows that are already
     * bound.
     */
    public void setCategoryName(String name) {
        this.categoryName = name;
    }

    /**
     * Looks up every row view once when the row is inflated, so binding only changes content and
     * visibility.
     */
    public static class MusicInfoHolder extends RecyclerView.ViewHolder{
        private View view;
        private ImageView coverView;
        private ImageView likeView;
        private ImageView playView;
        private ProgressBar progressBar;
        private TextView nameView;
        private TextView anchorView;
        private TextView durationView;
        private LinearLayout editLayout;
        private View chooseButton;

        public MusicInfoHolder(View view) {
            super(view);
            this.view = view;
            coverView = view.findViewById(R.id.music_cover);
            playView = view.findViewById(R.id.music_play);
            progressBar = view.findViewById(R.id.music_progressbar);
            nameView = view.findViewById(R.id.music_name);
            anchorView = view.findViewById(R.id.music_anchor);
            durationView = view.findViewById(R.id.music_duration);
            likeView = view.findViewById(R.id.music_like);
            editLayout = view.findViewById(R.id.music_edit_layout);
            chooseButton =view.findViewById(R.id.music_choose_btn);
        }
    }
}
