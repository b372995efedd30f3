package com.taobao.taopai.business.edit.cut;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.edit.CutFeatureFragment;
import com.taobao.taopai.business.edit.EditorHost;
import com.taobao.taopai.business.edit.EditorModel;
import com.taobao.taopai.business.edit.Timeline;
import com.taobao.taopai.business.module.seekLine.SeekLineLayout;
import com.taobao.taopai.business.util.TPUTUtil;
import com.taobao.taopai.business.util.ToastUtil;
import com.taobao.taopai.business.view.share.LoadingView;
import com.taobao.taopai.logging.Log;
import com.taobao.taopai.media.MediaPlayer2;
import com.taobao.tixel.api.android.TimelineThumbnailer;

/**
 * Runs the cut tab. It connects a SeekLineLayout to the model's thumbnailer and duration, and
 * turns the layout's callbacks into Timeline seeks and range cuts on the EditorModel. A drag seeks
 * and pauses. A restart seeks, and unless it came from a user drag it also applies the current
 * left/right range through cutVideo, which reports a successful cut to the EditorHost. Player
 * progress, play state and completion go back to the layout. A LoadingView created on first use
 * shows and hides a loading message.
 */
public class TPCutFeatureManager {

    private static final String TAG = "TPCutPreviewManager";
    private final CutFeatureFragment cutFragment;
    private SeekLineLayout mSeekLineLayout;
    private final Context mContext;
    private final EditorHost editor;
    private final EditorModel model;
    private final Timeline timeline;

    private LoadingView mLoadingView;


    public TPCutFeatureManager(CutFeatureFragment cutFeatureFragment, View rootView, EditorModel model) {
        this.cutFragment = cutFeatureFragment;
        this.model = model;
        // The host activity must implement EditorHost, and showProgress further requires the
        // context to be an Activity.
        this.editor = (EditorHost) cutFeatureFragment.getActivity();
        this.timeline = model.getTimeline();
        mContext = cutFeatureFragment.getContext();

            mSeekLineLayout = (SeekLineLayout) rootView.findViewById(R.id.edit_cut_seeklinelayout);
            mSeekLineLayout.setAutoPlay(true);
            TimelineThumbnailer timelineThumbnailer = this.model.createTimelineThumbnailer();
            mSeekLineLayout.initData(timelineThumbnailer, this.model.getDurationMillis(), this.model.getDurationMillis());
            mSeekLineLayout.setSeekTimelineCallback(new SeekLineLayout.SeekTimelineCallback() {
                @Override
                public void reachMin(long millisecond) {
                    ToastUtil.showToast(mContext, "3秒以下视频不支持裁剪");
                }

                @Override
                public void restart(int currentPosition, boolean fromUserdrag) {
                    if (timeline != null) {
                        // Layout positions are in ms. For example, 2500 becomes 2.5f here and
                        // seekToSeconds turns it back into 2500 ms.
                        timeline.seekToSeconds((float) currentPosition / 1000);
                    }
                    // A user drag only seeks. Other restarts also apply the cut.
                    if(!fromUserdrag) {
                        cutVideo();
                    }
                }

                @Override
                public void seekTo(int currentPosition) {
                    if (timeline != null) {
                        timeline.seekToSeconds((float) currentPosition / 1000);
                        timeline.pause();
                    }
                }
            });


    }

    /**
     * Last applied range, stored as layout progress times 1000. Both start at 0, so a first call
     * where both ends are 0 does nothing.
     */
    long lastLeft ;
    long lastRight ;


    public void onProgressChanged( long currentPositionMs){
        Log.e(TAG,"progressChanged: "+timeline.getPositionMillis());
        // The layout is updated from the timeline's own position in ms.
        int currentPosition = timeline.getPositionMillis();
        if(mSeekLineLayout != null) {
            mSeekLineLayout.updateCurrentTimeMillis(currentPosition);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void cutVideo(){
        // An unchanged range returns early, with no new cut and no tracking.
        if(lastLeft == mSeekLineLayout.getLeftProgress()*1000L && lastRight == mSeekLineLayout.getRightProgress()*1000L ){
            return;
        }
        long from = mSeekLineLayout.getLeftProgress();
        long to   = mSeekLineLayout.getRightProgress();
        // The raw progress values are passed, without the ×1000 scaling used for the cache.
        boolean cutSuccess = model.applyRangeCut(from,to);
        // The range is cached whether or not the cut succeeded, so a failed range is not retried
        // until it changes.
        lastLeft = mSeekLineLayout.getLeftProgress() * 1000L;
        lastRight = mSeekLineLayout.getRightProgress() * 1000L;
        if(cutSuccess) {
            editor.onCutFinish();
        }
        // Tracked for every cut attempt, successful or not.
        TPUTUtil.VideoEdit.trackCutSure();
    }


    public void updatePlaybackState(MediaPlayer2 mediaPlayer2) {
        if(mediaPlayer2.isPlaying()){
            // Mirrors the player's playing state onto the layout.
            mSeekLineLayout.setTargetPlaying(true);
        }else{
            mSeekLineLayout.setTargetPlaying(false);
        }
    }

    public void dismissProgress(){
        // Nothing to dismiss if showProgress was never called.
        if(mLoadingView != null){
            mLoadingView.dismiss();
        }
    }

    public void onPrimaryCompletion(){
        if(mSeekLineLayout != null) {
            mSeekLineLayout.positionAnim();
        }
    }

    public void showProgress(){
        if(mLoadingView == null){
            // Created once and reused by later calls.
            mLoadingView = new LoadingView((Activity) mContext);
        }
        mLoadingView.showMessage(mContext.getResources().getString(R.string.taopai_recorder_loading));
        mLoadingView.show();
    }
}
