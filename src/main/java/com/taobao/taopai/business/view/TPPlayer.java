/*
 * Wraps a VideoView with a play/pause button, a cover image and a progress bar, and drives them
 * from the media callbacks. setVideoPath makes the VideoView prepare, and onPrepared marks the
 * player ready and runs any start requested earlier, because start before preparation only records
 * autoPlayWhenPrepared. Once rendering begins, onInfo posts progressTask, which polls the position
 * every 200 ms on the handler until playback stops or ends. pause, resume, stop and release share
 * the flags shouldPlay, isPaused, isPrepared and isResuming, and an optional PlayerCallback is
 * told of preparation, completion and the non-Wi-Fi prompt.
 */
package com.taobao.taopai.business.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.util.NetworkUtils;
import com.taobao.taopai.common.TPAdapterInstance;
import com.taobao.taopai.logging.Log;

public class TPPlayer extends FrameLayout
        implements OnCompletionListener, OnErrorListener, OnInfoListener,
        OnPreparedListener, OnClickListener, OnTouchListener {

    private static final String TAG = "TPPlayer";
    private VideoView videoView;
    private ImageView play;
    private boolean shouldPlay;
    private String videoPath;
    /**
     * Created in the constructors with no explicit Looper, so progressTask runs on the thread that
     * built the view.
     */
    private Handler handler;
    /**
     * Set by start and consumed by the next rendering-start event, so progress polling is posted
     * once per start.
     */
    private boolean shouldProcessProgress;
    private ImageView cover;
    private ProgressBar progressBar;
    private boolean loop = false;
    private int currentPosition;
    private boolean mute;
    /**
     * Set in onPrepared and cleared by stop; start refuses to play while it is false.
     */
    private boolean isPrepared;
    /**
     * Records a start requested before preparation; onPrepared clears it and performs the start.
     */
    private boolean autoPlayWhenPrepared;
    private boolean isPaused;
    private volatile boolean showController = true;
    private boolean showPlayWhenComplete = true;
    private boolean isFirstPrepared = true;
    /**
     * Blocks repeated resume calls from restarting playback until onInfo reports that rendering
     * has begun.
     */
    private boolean isResuming;

    /**
     * 播放器的回调
     */
    PlayerCallback callback;
    /**
     * Makes the non-Wi-Fi prompt fire at most once per player instance.
     */
    private boolean tipsShowed;

    public TPPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler();
        init();
    }

    public TPPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        handler = new Handler();
        init();
    }

    private void toggleController() {
        // Does nothing before preparation, so until then the button keeps whatever visibility
        // resume or onPrepared gave it.
        if (isPrepared) {
            play.setVisibility(showController ? VISIBLE : INVISIBLE);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void init() {
        this.setForegroundGravity(Gravity.CENTER);
        LayoutInflater.from(getContext()).inflate(R.layout.taopai_player, this, true);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        play = (ImageView) findViewById(R.id.play);
        cover = (ImageView) findViewById(R.id.player_cover);
        videoView = (VideoView) findViewById(R.id.tp_player);
        videoView.setZOrderOnTop(true);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnInfoListener(this);
        play.setOnClickListener(this);
        this.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.play == id) {
            // The button toggles the intended state, and pause or start then bring the video and
            // the icon in line with it.
            shouldPlay = !shouldPlay;
            if (!shouldPlay) {
                pause();
            } else {
                start();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer iMediaPlayer) {
        Log.d(TAG, "onCompletion() called with: " +
                "iMediaPlayer = [" + iMediaPlayer + "]");
        if (callback != null) {
            callback.onComplete();
        }
        // Resets to the stopped look; with loop set, start replays at once because isPrepared is
        // still true.
        cover.setVisibility(VISIBLE);
        isPaused = false;
        shouldPlay = false;
        play.setImageResource(R.drawable.taopai_td_icon_play);
        if (showPlayWhenComplete) {
            play.setVisibility(VISIBLE);
        }
        progressBar.setProgress(100);
        if (loop) {
            start();
        }
    }

    @Override
    public boolean onError(MediaPlayer iMediaPlayer, int what, int extra) {
        Log.e(TAG, "onError() called with: " +
                "what = [" + what + "], extra = [" + extra + "]");
        // Returning false leaves the error unhandled, so VideoView falls back to its default error
        // handling.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer iMediaPlayer, int what, int extra) {
        Log.d(TAG, "onInfo() called with: " +
                "what = [" + what + "], extra = [" + extra + "]");
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {   //播放的时候
            // Only the first rendering start after a start call begins polling, which keeps a
            // second copy of progressTask from being posted.
            if (shouldProcessProgress) {
                isResuming = false;
                shouldProcessProgress = false;
                handler.post(progressTask);
            }
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer iMediaPlayer) {
        Log.d(TAG, "onPrepared: ");
        isPrepared = true;
        // Captured before the flag is cleared, so the callback can tell the first preparation from
        // later ones, such as those that follow stop re-setting the path.
        boolean isFirst = isFirstPrepared;
        if (isFirstPrepared) {
            isFirstPrepared = false;
            if (showController) {
                play.setVisibility(VISIBLE);
            }
            if (videoView.isPlaying()) {
                play.setImageResource(R.drawable.taopai_qn_icon_pause);
            } else {
                play.setImageResource(R.drawable.taopai_td_icon_play);
            }
        }
        if (autoPlayWhenPrepared) {
            autoPlayWhenPrepared = false;
            start();
        }
        // Mute is applied here because setMute only stores the flag, so a change takes effect at
        // the next preparation.
        if (mute) {
            iMediaPlayer.setVolume(0, 0);
        }
        if (callback != null) {
            callback.onPrepared(isFirst);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Polling ends by not reposting, either when playback is not running or when the
            // position equals the duration, in which case the bar is filled to 100.
            if (videoView.isPlaying()) {
                currentPosition = videoView.getCurrentPosition();
                int duration = videoView.getDuration();
                if (currentPosition != duration) {
                    if (duration > 0) {
                        // For example, 3000 ms of 12000 ms gives 25; the duration > 0 check keeps
                        // the division from running on an unknown length.
                        int progress = (int) (currentPosition * 100.0 / duration);
                        progressBar.setProgress(progress);
                    }
                    handler.postDelayed(this, 200);
                } else {
                    progressBar.setProgress(100);
                }
            }
        }
    };

    public void pause() {
        // Recorded even when nothing is playing, so a later resume can still restart the video.
        isPaused = true;
        if (!videoView.isPlaying()) {
            return;
        }
        Log.d(TAG, "pause: enter pause");
        play.setImageResource(R.drawable.taopai_td_icon_play);
        handler.removeCallbacks(progressTask);
        currentPosition = videoView.getCurrentPosition();
        // Integer percentage, e.g. 3000 * 100 / 12000 = 25; progressTask was removed first, so it
        // cannot overwrite this value.
        progressBar.setProgress(currentPosition * 100 / videoView.getDuration());
        videoView.pause();
    }

    public void release() {
        shouldPlay = false;
        videoView.stopPlayback();
        // A null token removes every pending callback and message on the handler, including
        // progressTask.
        handler.removeCallbacksAndMessages(null);
        videoView.suspend();
    }

    public void resume() {
        Log.e(TAG, "resume: " + isPaused + "," + isPrepared
                + ",resume=" + isResuming + ",should=" + shouldPlay);
        // Restarts only a prepared video that was paused while meant to be playing, and only once
        // until rendering resumes.
        if (isPaused && !videoView.isPlaying()
                && isPrepared && !isResuming && shouldPlay) {
            isResuming = true;
            Log.d(TAG, "resume: enter resume");
            start();
        }
        // Before preparation, the play button and cover are shown so that playback can be
        // requested.
        if (!isPrepared && play != null && cover != null) {
            play.setVisibility(VISIBLE);
            cover.setVisibility(VISIBLE);
        }
    }

    public void seekTo(int position) {
        videoView.seekTo(position);
    }

    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    public void setCoverUrl(String coverUrl) {
        TPAdapterInstance.imageAdapter.setImage(coverUrl, cover);
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setShowController(boolean showController) {
        this.showController = showController;
    }

    public void setShowPlayWhenComplete(boolean showPlayWhenComplete) {
        this.showPlayWhenComplete = showPlayWhenComplete;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        videoView.setVideoPath(videoPath);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        videoView.setVisibility(visibility);
    }

    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        videoView.setZOrderMediaOverlay(isMediaOverlay);
    }

    public void setZorderOnTop(boolean onTop) {
        videoView.setZOrderOnTop(onTop);
    }

    public void start() {
        // Before preparation, the request is deferred through autoPlayWhenPrepared even when the
        // path is empty; a prepared player with no path does nothing.
        if (TextUtils.isEmpty(videoPath) || !isPrepared) {
            if (!isPrepared) {
                autoPlayWhenPrepared = true;
            }
            return;
        }
        // Playback still goes ahead off Wi-Fi; the callback receives onShowDialog only on the
        // first such start.
        if (!NetworkUtils.isWifiConnected(getContext())) {
            if (!tipsShowed && callback != null) {
                callback.onShowDialog();
                tipsShowed = true;
            }
        }
        shouldPlay = true;
        play.setImageResource(R.drawable.taopai_qn_icon_pause);
        // Hides the play button during playback; showController stays false afterwards unless
        // setShowController sets it again.
        showController = false;
        toggleController();
        // Arms progress polling for the next rendering-start event reported to onInfo.
        shouldProcessProgress = true;
        videoView.start();
        cover.setVisibility(GONE);
    }

    public void stop() {
        shouldPlay = false;
        isPrepared = false;
        handler.removeCallbacks(progressTask);
        videoView.stopPlayback();
        if (!TextUtils.isEmpty(videoPath)) {
            // Setting the path again makes the VideoView prepare anew, so a later start can work
            // once onPrepared sets isPrepared again.
            videoView.setVideoPath(videoPath);
        }
        progressBar.setProgress(0);
    }

    /**
     * onPrepared receives whether this was the first preparation, and onShowDialog fires at most
     * once, on the first start made without Wi-Fi.
     */
    public interface PlayerCallback {
        void onComplete();

        void onPrepared(boolean isFirst);

        void onShowDialog();
    }
}
