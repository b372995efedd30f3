/*
 * Plays the project's audio track and works out from a few flags whether it should be playing.
 * activate, deactivate, setForeground and setMuted update their flag and call refreshPlayback,
 * which starts playback through doStart or stops it through doStop. doStart picks one of two
 * players: below Android M with a rate other than 1 it uses an MP3 stream player built with that
 * rate, otherwise a looping SimpleMediaPlayer that takes a time editor made from the track.
 * release closes both players and drops them, so the next start creates new ones.
 */
package com.taobao.taopai.business.media;

import android.os.Build;
import android.support.annotation.RequiresApi;

import com.taobao.taopai.audio.MP3RadioStreamPlayer;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.logging.Log;
import com.taobao.taopai.media.SimpleMediaPlayer;
import com.taobao.taopai.mediafw.ProjectInterop;
import com.taobao.taopai.mediafw.impl.SeekingTimeEditor;
import com.taobao.tixel.dom.v1.AudioTrack;

import java.io.IOException;

import javax.inject.Inject;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
@Deprecated
public class MusicPlayerManager {

    private static final String TAG = "MusicPlayerManager";
    private boolean foreground = false;
    private boolean muted;
    private boolean active = false;
    private boolean rateEnabled;
    private SeekingTimeEditor timeEditor;

    /**
     * Applied through seekTo at the end of every doStart; setSeekPosition only stores the value.
     */
    private int seekPosition = 0;

    private SimpleMediaPlayer mediaPlayer;

    private final Project project;

    private MP3RadioStreamPlayer radioPlayer;

    /**
     * Used only while rateEnabled is set; otherwise doStart plays at rate 1.
     */
    private float playbackSpeed = 1f;

    @Inject
    public MusicPlayerManager(Project project) {
        this.project = project;
    }

    /**
     * With no audio track in the project, nothing is started and no time editor is made.
     */
    private void doStart() {
        AudioTrack audioTrack = ProjectCompat.getAudioTrack(project);
        if (ProjectCompat.isEmpty(audioTrack)) {
            return;
        }

        // The time editor created from the track is handed to the media player below through
        // setTimeEditor.
        setTimeEditor(ProjectInterop.createRangeRepeater(audioTrack));

        audioTrack = ProjectCompat.getAudioTrack(project);
        Log.e(TAG, "recordStart audioTrack =" + audioTrack);
        if (ProjectCompat.isEmpty(audioTrack)) {
            Log.e(TAG, "recordStart audioTrack.filePath isEmpty");
            return;
        }
        float playbackRate = rateEnabled ? playbackSpeed : 1;

        // Before Android M a rate other than 1 goes to the stream player, and any earlier one is
        // stopped and released first so only one plays. Example: rateEnabled with playbackSpeed 2
        // on API 22 takes this branch, while API 23 or later plays through the media player at
        // speed 2.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && playbackRate != 1) {
            if (null != radioPlayer) {
                radioPlayer.stop();
                radioPlayer.release();
                radioPlayer = null;
            }
            radioPlayer = new MP3RadioStreamPlayer(playbackRate);
            radioPlayer.setDataSource(audioTrack.getPath());
            try {
                radioPlayer.play();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // The media player is created once and reused; each start reapplies the time editor,
            // speed and source before asking it to play.
            if (null == mediaPlayer) {
                mediaPlayer = new SimpleMediaPlayer();
            }
            mediaPlayer.setTimeEditor(timeEditor);
            mediaPlayer.setSpeed(playbackRate);
            mediaPlayer.setSource(audioTrack.getPath());
            mediaPlayer.setLoop(true);
            mediaPlayer.setLooping(true);
            mediaPlayer.setTargetPlaying(true);
        }

        // Only the media player takes the seek, so seekTo does nothing when only the stream player
        // exists.
        seekTo(seekPosition);
    }

    /**
     * Starts at once without checking active or whether audio is already playing, so player
     * settings are rebuilt on each call.
     */
    public void activateRate() {
        this.rateEnabled = true;
        doStart();
    }

    public void deactivateRate() {
        this.rateEnabled = false;
        refreshPlayback();
    }

    public void refreshPlayback() {
        boolean shouldPlay;

        // With the rate enabled, foreground and mute are ignored and only active counts; otherwise
        // all three must allow it, e.g. active and foreground but muted gives false and stops
        // playback.
        if (rateEnabled) {
            shouldPlay = this.active;
        } else {
            shouldPlay = this.foreground & !this.muted & this.active;
        }

        if (shouldPlay) {
            // Audio that is already playing is left alone, so repeated refreshes do not restart
            // it.
            if (!isPlaying()) {
                doStart();
            }
        } else {
            doStop();
        }
    }

    public void deactivate() {
        this.active = false;
        refreshPlayback();
    }

    public void activate() {
        this.active = true;
        refreshPlayback();
    }

    public void setTimeEditor(SeekingTimeEditor timeEditor) {
        this.timeEditor = timeEditor;
    }

    public void doStop() {
        AudioTrack audioTrack = ProjectCompat.getAudioTrack(project);
        // The media player is paused only while the project has a track; the stream player is
        // stopped but kept until release or the next doStart.
        if (null != mediaPlayer && !ProjectCompat.isEmpty(audioTrack)) {
            mediaPlayer.setTargetPlaying(false);
        }
        if (null != radioPlayer) {
            radioPlayer.stop();
        }

    }

    public void setForeground(boolean foreground) {
        // An unchanged value returns early, so refreshPlayback runs only on a real change;
        // setMuted follows the same rule.
        if (this.foreground == foreground) {
            return;
        }
        this.foreground = foreground;
        refreshPlayback();
    }

    public void setMuted(boolean muted) {
        if (this.muted == muted) {
            return;
        }
        this.muted = muted;
        refreshPlayback();
    }

    public void setSeekPosition(int seekPosition) {
        this.seekPosition = seekPosition;
    }

    public boolean isPlaying() {
        // When both players exist, the media player's state decides the answer.
        if (null != mediaPlayer) {
            return mediaPlayer.isPlaying();
        } else if (null != radioPlayer) return radioPlayer.getState().equals(MP3RadioStreamPlayer.State.Playing);
        return false;
    }

    public void release() {
        if (null != mediaPlayer) {
            mediaPlayer.setLooping(false);
            mediaPlayer.close();
            mediaPlayer = null;
        }
        if (null != radioPlayer) {
            radioPlayer.stop();
            radioPlayer.release();
            radioPlayer = null;
        }

    }

    public boolean isForeground() {
        return foreground;
    }

    public void seekTo(int posMs) {
        if (null != mediaPlayer) {
            // The position in milliseconds is passed on to the media player's selectTrack.
            mediaPlayer.selectTrack(posMs);
        }
    }

    public void setPlaybackSpeed(float playbackSpeed) {
        this.playbackSpeed = playbackSpeed;
    }

}
