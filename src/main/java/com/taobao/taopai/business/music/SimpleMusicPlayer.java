/*
 * A single-track music player that wraps a MediaPlayer and reports to an IAudioPlayListener under
 * index 0. play prepares a new MediaPlayer for each new path. onPrepared then applies any pending
 * seek position and the looping flag, and when autoStart is set it starts playback and the
 * progress loop. Handler message 0 polls the position every 16 ms while playing. The prepared flag
 * gates queries and controls, and seekTo and start record their request so that it is applied once
 * preparation finishes.
 */
package com.taobao.taopai.business.music;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.taobao.taopai.logging.Log;

import java.io.IOException;

public class SimpleMusicPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, Handler.Callback {
	private  static final  String TAG = "SimpleMusicPlayer";

	private boolean looping;
	/**
	 * 1000 / 60 is integer division, giving 16 ms, about one poll per 60 fps frame.
	 */
	private static final int PROGRESS_INTERVAL_MS = 1000 / 60;
	private static final int AUDIO_INDEX = 0;
	private MediaPlayer mediaPlayer;
	private IAudioPlayListener listener;
	private boolean prepared = false;
	private Handler mHandler;
	private String mPath;

	public SimpleMusicPlayer(IAudioPlayListener listener) {
		this.listener = listener;
		mHandler = new Handler(this);
	}

	private void reportProgress() {
		notifyProgress(getCurrentPosition());
	}

	/**
	 * MediaPlayer positions are in milliseconds, so multiplying by 1000 reports microseconds: 1500
	 * ms becomes 1,500,000.
	 */
	private void notifyProgress(int position) {
		if (listener != null) {
			listener.audioProgress(0, position * 1000);
		}
	}

	public void play(String path, boolean looping) {
		try {
			if (TextUtils.isEmpty(path)) {
				Log.e(TAG,"mediaPlayer playAudio path = " + path);
				return;
			}
			this.looping = looping;
			// Same path with a prepared player restarts it without re-preparing and only updates
			// looping.
			if (mediaPlayer != null && prepared && TextUtils.equals(path,mPath)) {
				Log.e(TAG,"mediaPlayer.isPlaying() = " + mediaPlayer.isPlaying());
				mediaPlayer.start();
				mediaPlayer.setLooping(looping);
				return;
			}
			// A new path drops the old player entirely and builds a fresh one. prepared stays
			// false until onPrepared runs.
			mPath = path;
			prepared = false;
			if (mediaPlayer != null) {
				mediaPlayer.reset();
				mediaPlayer.release();
			}
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnCompletionListener(this);
		} catch (IOException e) {
			// Clearing mPath makes a later call with the same path go through full preparation
			// again.
			mPath = null;
			e.printStackTrace();
		}
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

    public long getDurationSeconds() {
        // Rounds milliseconds to whole seconds, with a floor of 1: an unprepared player (0 ms)
        // gives 1, 2499 ms gives 2 and 2500 ms gives 3.
        return Math.max(1, Math.round(getDuration() / 1000.0));
    }

    public int getCurrentPosition() {
		if(mediaPlayer != null && prepared) {
			return mediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	public int getDuration() {
		if(mediaPlayer != null && prepared) {
			return mediaPlayer.getDuration();
		}
		return 0;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Message 0 reschedules itself only while playing. Once playback pauses or stops, polling
		// ends until start, or onPrepared starting playback, posts it again.
		switch (msg.what) {
			case 0:
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mHandler.sendEmptyMessageDelayed(0,PROGRESS_INTERVAL_MS);
					reportProgress();
				}
				break;
		}
		return false;
	}

	public boolean isPlaying() {
		return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Guards against a callback that arrives after release has cleared the player.
		if (mediaPlayer == null) {
			return;
		}
		prepared = true;
		if(listener != null) {
			listener.audioPrepared(AUDIO_INDEX);
		}
		// startPosition is never cleared. Every later preparation seeks back to it unless seekTo
		// is called again while the player is unprepared.
		if (startPosition != 0) {
			mediaPlayer.seekTo(startPosition);
		}
		if(autoStart) {
			mediaPlayer.start();
			// The hasMessages check keeps a single polling loop running even when both start and
			// onPrepared post.
			if (!mHandler.hasMessages(0)) {
				mHandler.sendEmptyMessageDelayed(0, PROGRESS_INTERVAL_MS);
			}
		}
		mediaPlayer.setLooping(looping);
	}

	private int startPosition;

	public void pause() {
		if (mediaPlayer != null && prepared) {
			mediaPlayer.pause();
		}
	}

	public void release() {
		if (mediaPlayer == null) {
			return;
		}
		mediaPlayer.reset();
		mediaPlayer.release();
		if (listener != null) {
			listener.audioReleased(AUDIO_INDEX);
		}
		// Removing all messages stops the progress loop. The handler is set to null here, so start
		// must not be called after release.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		mediaPlayer = null;
	}

	public void reset() {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			prepared = false;
		}
	}

	/**
	 * Before preparation, the position is stored and applied in onPrepared.
	 */
	public void seekTo(int position) {
		if (mediaPlayer != null && prepared) {
			mediaPlayer.seekTo(position);
		} else {
			startPosition = position;
		}
	}

	/**
	 * Defaults to true. setAutoStart(false) makes onPrepared prepare and seek without starting.
	 */
	private boolean autoStart = true;

	public void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}

	/**
	 * Unlike setSpeed, this works before preparation and swallows any exception. PlaybackParams
	 * needs API 23 (M), so older devices ignore the speed.
	 */
	public void setPlaybackSpeed(float speed) {
		try {
			if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mediaPlayer != null) {
				PlaybackParams params = mediaPlayer.getPlaybackParams();
				params.setSpeed(speed);
				mediaPlayer.setPlaybackParams(params);
			}
		} catch (Exception e) {
			Log.e(TAG, "setPlaybackSpeed", e);
		}
	}

	public void setSpeed(float speed) {
		// Does nothing until the player is prepared.
		if(mediaPlayer == null || !prepared) {
			return;
		}
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			PlaybackParams params = mediaPlayer.getPlaybackParams();
			params.setSpeed(speed);
			mediaPlayer.setPlaybackParams(params);
		}
	}

	/**
	 * Before preparation, start only sets autoStart so that onPrepared begins playback.
	 */
	public void start() {
		if (mediaPlayer != null && prepared) {
			mediaPlayer.start();
		} else {
			autoStart = true;
		}
		if (!mHandler.hasMessages(0)) {
			mHandler.sendEmptyMessageDelayed(0, PROGRESS_INTERVAL_MS);
		}
	}

	/**
	 * After stop, the player must be prepared again. prepared is cleared, so a later play with the
	 * same path builds a new player.
	 */
	public void stop() {
		if (mediaPlayer != null && prepared) {
			mediaPlayer.stop();
			prepared = false;
		}
	}
}
