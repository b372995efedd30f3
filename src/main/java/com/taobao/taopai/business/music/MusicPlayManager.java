/*
 * A process-wide player for previewing one audio item at a time from a list, where the item is
 * tracked by its index. play either resumes a paused item or resets the shared MediaPlayer and
 * prepares the new path asynchronously; onPrepared then starts playback. IAudioPlayListener hears
 * reset, prepared, play, pause, complete and release events, each tagged with the index. The
 * prepared and paused flags gate position and duration queries and the resume path.
 */
package com.taobao.taopai.business.music;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.IOException;

/**
 * 音乐播放管理类
 */

public class MusicPlayManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static volatile MusicPlayManager instance = null;
    private MediaPlayer mediaPlayer;
    private boolean prepared = false;
    private boolean paused = false;
    /**
     * -1 means no item is loaded; otherwise this holds the index passed to the last startPlayback.
     */
    private int index = -1;

    /**
     * Double-checked locking on the volatile field creates the instance once. release clears it,
     * so the next call builds a fresh player.
     */
    public static MusicPlayManager getInstance(){
        if (instance == null) {
            synchronized (MusicPlayManager.class) {
                if (instance == null) {
                    instance = new MusicPlayManager();
                }
            }
        }
        return instance;
    }

    private IAudioPlayListener listener;
    public MusicPlayManager() {
        mediaPlayer = new MediaPlayer();

    }

    /**
     * Returns false for an empty path or when the data source is rejected; play ignores this
     * result. Playback only starts later, in onPrepared.
     */
    private boolean startPlayback(String audioPath,int index) {



        if (TextUtils.isEmpty(audioPath)) {
            return false;
        }

        try {
            reset();
            // The previously loaded item is told it was reset before the new index replaces it, so
            // a list can clear its old playing state.
            if (this.index != -1 && listener != null) {
                listener.audioReset(this.index);
            }
            this.index = index;

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setDataSource(audioPath);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);


        } catch (IOException ioe) {
            return false;
        } catch (IllegalArgumentException argEx) {
            return false;
        }

        mediaPlayer.setOnErrorListener(this);

        return true;
    }

    private void setPaused(boolean paused) {
        this.paused = paused;
    }


    private void playAudio() {

        mediaPlayer.start();
        setPaused(false);

        if (listener != null) {
            listener.audioPlay(index);
        }
    }

    /**
     * 重置播放器
     */
    private void reset() {
        paused = false;
        prepared = false;
        mediaPlayer.reset();

    }

    public void stop() {
        reset();
        // When a listener is set, index goes back to -1, so the next startPlayback doesn't report
        // this item as reset again.
        if (index != -1 && listener != null) {
            listener.audioReset(index);
            index = -1;
        }
    }

    public void setListener(IAudioPlayListener listener) {
        this.listener = listener;
    }

    public void play(@NonNull String path, boolean checkedPaused,int index) {
        // Resuming requires both the caller's flag and an earlier pause. After pause(), play(p,
        // true, i) continues from the current spot, while play(p, false, i) restarts path p from
        // the beginning.
        if(checkedPaused && paused) {
            playAudio();
        } else {
            startPlayback(path,index);
        }
    }

    /**
     * 获取当前播放的位置
     */
    public long getCurrentPosition() {
        // Stays -1 until the player is prepared.
        int position = -1;
        if(prepared) {
            try {
                position = mediaPlayer.getCurrentPosition();
            } catch (Exception e) {
                //避免异常导致的crash
                e.printStackTrace();
            }
        }
        return position;
    }


    /**
     * 获取时长
     */
    public long getDuration() {
        // Duration is -1 until onPrepared has set prepared.
        return prepared ? mediaPlayer.getDuration() : -1;
    }

    /**
     * 当前是否在播放音频
     */
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        if(listener != null) {
            listener.audioComplete(index);
        }
    }


    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        boolean handled = false;
        switch (what) {
            // A dead media server releases the whole manager, so this instance must not be used
            // afterwards; getInstance then returns a new one.
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                handled = true;
                prepared = false;
                release();
                break;

        }
        // Any other error resets the player and returns false, leaving the error unhandled for
        // MediaPlayer.
        if (!handled) {
            reset();
        }
        return handled;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if(listener != null) {
            listener.audioPrepared(index);
        }
        prepared = true;
        playAudio();
    }

    /**
     * 暂停音乐播放
     */
    public void pause() {
        setPaused(true);
        mediaPlayer.pause();

        if (listener != null) {
            listener.audioPause(index);
        }
    }


    public void release() {
        reset();
        mediaPlayer.release();
        if (listener != null) {
            listener.audioReleased(index);
        }

        // Clearing the static instance makes getInstance create a new manager. From here on, this
        // object's mediaPlayer is null.
        instance = null;
        mediaPlayer = null;
    }
}
