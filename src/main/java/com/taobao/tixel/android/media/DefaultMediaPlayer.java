/*
 * Wraps an Android MediaPlayer in a state machine that runs on the thread of an internal Handler.
 * Public setters record what is wanted (source, surface, target flags, priority, seek) and call
 * transitionTo, which calls resolveNextState step by step until the state stops changing, making
 * native calls along the way. MediaPlayer callbacks (onPrepared, onCompletion, onSeekComplete)
 * feed events back into the same machine. While started, a 16 ms handler poll reports progress and
 * feeds an optional SeekingTimeEditor, which can ask for seeks. close() nulls the handler, which
 * marks the instance as dead and turns off the thread checks.
 */
package com.taobao.tixel.android.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.math.MathUtils;
import android.view.Surface;

import com.taobao.taopai.exception.CalledFromWrongThreadException;
import com.taobao.taopai.mediafw.impl.SeekingTimeEditor;
import com.taobao.taopai.util.ThreadCompat;
import com.taobao.tixel.logging.Log;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * A wrapper around {@link android.media.MediaPlayer} in order to deal with state transitions properly.
 */
public final class DefaultMediaPlayer extends SimpleMediaPlayer implements OnPreparedListener, OnCompletionListener, OnSeekCompleteListener, OnBufferingUpdateListener, OnInfoListener, OnErrorListener, Callback {
	private static final String TAG = "DefaultMediaPlayer";

	/**
	 * Self-reposting message that drives pollPosition; it stops reposting once the state leaves
	 * STATE_STARTED.
	 */
	private static final int MSG_POLL = 0;
	private static final int POLL_INTERVAL_MS = 16;

	/**
	 * 10000 * 60 * 60 = 36,000,000 ms, which is ten hours; getDuration only logs a larger value
	 * and still returns it.
	 */
	private static final int MAX_DURATION_MS = 10000 * 60 * 60;

	/**
	 * The machine prepares the source only when FLAG_START_WHEN_READY is set, and starts playback
	 * only when FLAG_TARGET_PLAYING is set as well; both are ignored while priority is negative.
	 */
	private static final int FLAG_START_WHEN_READY = (1 << 0);
	private static final int FLAG_TARGET_PLAYING = (1 << 1);

	private static final int MSG_CHECK_CLOSED = 3;

	private static final int NO_POSITION = Integer.MIN_VALUE;

	/**
	 * MSG_STATE_CHANGED carries the new state in arg1 and the previous state in arg2.
	 */
	static final int MSG_STATE_CHANGED = 1;
	static final int MSG_SEEK_COMPLETE = 2;

	static final int STATE_IDLE = 0;
	static final int STATE_INITIALIZED = 1;
	static final int STATE_PREPARING = 2;
	static final int STATE_PREPARED = 3;
	static final int STATE_PAUSED = 4;
	static final int STATE_STARTED = 5;
	static final int STATE_STOPPED = 6;
	static final int STATE_COMPLETED = 7;
	/**
	 * Set only by close(), through updateState.
	 */
	static final int STATE_CLOSED_FLAG = 8;
	static final int STATE_ERROR = 9;

	private DefaultDataLocator dataLocator;
	private SeekingTimeEditor seekingTimeEditor;
	private final MediaPlayer mMediaPlayer;
	private PlaybackParams playbackParams;
	private boolean surfaceRequired; // prepare only once a surface is set

	private boolean mLoop;
	/**
	 * Set when a surface arrives during STATE_PREPARING; onPrepared applies the surface and clears
	 * this flag.
	 */
	private boolean surfacePending;
	private Surface mSurface;

	private int targetFlags;
	/**
	 * A negative priority makes hasTargetFlag return false, so the machine behaves as if neither
	 * target flag were set.
	 */
	private int priority = 0;
	private int state = STATE_IDLE;
	private int pendingSeekMode;
	/**
	 * Integer.MIN_VALUE means no deferred seek; any other value is applied by resolveNextState on
	 * the next move into a seekable state.
	 */
	private int pendingSeekPosition = Integer.MIN_VALUE;
	/**
	 * Last clamped seek position, used to report progress on seek completion; onSeekComplete
	 * ignores events while this is still Integer.MIN_VALUE.
	 */
	private int seekTarget = Integer.MIN_VALUE;
	/**
	 * Lets pollPosition skip progress reports while the position has not changed.
	 */
	private int lastPosition = Integer.MIN_VALUE;

	private float volume = 1.0F;
	private float speed = 1.0F;

	private boolean mute = false;

	/**
	 * A Handler built with no arguments binds to the constructing thread's Looper, so checkThread
	 * demands that every caller use that thread; null after close().
	 */
	private Handler mHandler = new Handler(this);

	public DefaultMediaPlayer() {
		this(new MediaPlayer());
	}

	DefaultMediaPlayer(MediaPlayer player) {
		mMediaPlayer = player;

		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnSeekCompleteListener(this);
		mMediaPlayer.setOnBufferingUpdateListener(this);
		mMediaPlayer.setOnInfoListener(this);
		mMediaPlayer.setOnErrorListener(this);
	}

	private void checkThread() {
		if (!isClosed()) {
			// Skipped once closed because the handler no longer exists to compare against.
			if (!ThreadCompat.isCurrentThread(mHandler)) {
				throw new CalledFromWrongThreadException();
			}
		}
	}

	/**
	 * Used when the source ends while paused, so there is no restart or flag change here.
	 */
	private void moveToCompleted() {
		// playback reaches end of source, handle pending time editing if there is
		handleEndOfStream();
		postCheckClosed();
		transitionTo(STATE_COMPLETED);
	}

	/**
	 * Forcing STATE_PAUSED first keeps the state seekable, so handleEndOfStream may still seek,
	 * and lets the later branch see whether anything moved the state. With mLoop, start() on a
	 * completed MediaPlayer restarts playback from the beginning.
	 */
	private void handleStartedCompletion() {
		// completion while playing: report the end position and
		// either restart for loop playback or move to completed

		state = STATE_PAUSED;
		notifyProgress(getDuration());

		// playback reaches end of source, handle pending time editing if there is
		handleEndOfStream();

		final int dstState;

		if (mLoop) {
			if (startPlayer()) {
				dstState = STATE_STARTED;
			}
			else {
				dstState = STATE_ERROR;
			}
		}
		else if (state == STATE_PAUSED) {
			dstState = STATE_COMPLETED;
			// if we did reach the end of the data source
			// we are no longer supposed to be in playing state
			targetFlags &= ~FLAG_TARGET_PLAYING;
		}
		else {
			dstState = state;
		}

		postCheckClosed();
		transitionTo(dstState);
	}

	/**
	 * Runs from MSG_SEEK_COMPLETE, which seekInternal posts when the target already equals the
	 * current position, so no native seek callback will arrive.
	 */
	private void fakeSeekComplete() {
		if (!isSeekableState(state)) {
			Log.warnf(TAG, "onFakeSeekComplete ignored in non seekable state: %d", state);
			return;
		}

		// If playback has already moved off the target, no progress is reported.
		if (getCurrentPosition() == seekTarget) {
			notifyProgress(seekTarget);
		}

		notifySeekComplete();
	}

	private void reapplyState() {
		// Reruns the machine from the current state after a target input changes.
		transitionTo(state);
	}

	private void applyVolume() {
		final float value;

		// Mute takes priority over the stored volume, so unmuting restores the previous level.
		if (mute) {
			value = 0.0f;
		}
		else {
			value = volume;
		}

		try {
			Log.debugf(TAG, "%x: setVolume(%.2f, %.2f)", identityTag(), value, value);
			mMediaPlayer.setVolume(value, value);
		}
		catch (final Throwable ex) {
			Log.e(TAG, "failed to set volume", ex);
		}
	}

	private void applyPlaybackParams() {
		// Before API 23 speed is stored but never applied.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}

		// Params are cached; setSpeed clears the cache so they are rebuilt here with the new
		// speed.
		if (null == playbackParams) {
			playbackParams = new PlaybackParams();
			playbackParams.setSpeed(speed);
		}

		try {
			Log.debugf(TAG, "%x: setPlaybackParams()", identityTag());
			mMediaPlayer.setPlaybackParams(playbackParams);
		}
		catch (final Throwable ex) {
			Log.e(TAG, "failed to set playback params", ex);
		}
	}

	private void pollPosition() {
		if (STATE_STARTED == state) {
			// poll the position for time representing
			mHandler.sendEmptyMessageDelayed(MSG_POLL, POLL_INTERVAL_MS);
			final int ms = getCurrentPosition();
			if (ms != lastPosition) {
				feedTimeEditor(ms);
				lastPosition = ms;
				notifyProgress(ms);
			}
		}
	}

	/**
	 * Gives the time editor a chance to jump when the source ends; it is skipped while a deferred
	 * seek is waiting.
	 */
	private void handleEndOfStream() {
		if (null == seekingTimeEditor) {
			return;
		}

		if (!isSeekableState(state)) {
			return;
		}

		// in seek action?
		if (Integer.MIN_VALUE != pendingSeekPosition) {
			return;
		}

		final int ms = getCurrentPosition();
		final long us = TimeUnit.MILLISECONDS.toMicros(ms);

		// A result of 1 means seek: getSeekTime is in microseconds, so 2,500,000 becomes a 2500 ms
		// seek; other results end handling.
		switch (seekingTimeEditor.feedEndOfStream(us)) {
			case 0: {
				return;
			}

			case 1: {
				// called within the handler -> this is safe
				final int post = (int) (seekingTimeEditor.getSeekTime() / 1000);
				seekToPosition(post);
			}
			return;

			default: {
			}
			return;
		}
	}

	private void postCheckClosed() {
		mHandler.sendEmptyMessage(MSG_CHECK_CLOSED);
	}

	/**
	 * Resetting and rerunning from STATE_IDLE means that, with FLAG_START_WHEN_READY set, the new
	 * source is set and prepared within this same call.
	 */
	private void setLocator(final DefaultDataLocator locator) {
		checkThread();

		if (isClosed()) {
			return;
		}

		this.dataLocator = locator;

		doReset();
		transitionTo(STATE_IDLE);
	}

	private boolean seekToPosition(final int ms) {
		return seekInternal(ms, 0);
	}

	private boolean hasTargetFlag(final int mask) {
		if (priority < 0) {
			return false;
		}

		// All bits in mask must be set, not just one.
		if (mask != (targetFlags & mask)) {
			return false;
		}

		return true;
	}

	final static boolean isPlayableState(final int state) {
		switch (state) {
			case STATE_PREPARED:
			case STATE_STARTED:
			case STATE_PAUSED:
			// Stopped counts as playable, so getDuration asks the native player, but it is not
			// seekable.
			case STATE_STOPPED:
			case STATE_COMPLETED:
				return true;
			default:
				return false;
		}
	}

	final static boolean isSeekableState(final int state) {
		switch (state) {
			case STATE_PREPARED:
			case STATE_STARTED:
			case STATE_PAUSED:
			case STATE_COMPLETED:
				return true;
			default:
				return false;
		}
	}

	private void doSeekTo(final int msec, int mode) {
		// seeking with a mode is available from android O
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			try {
				Log.debugf(TAG, "%x: seekTo(%d, %d)", identityTag(), msec, mode);
				mMediaPlayer.seekTo(msec, mode);
			}
			catch (Exception e) {
				Log.e(TAG, "", e);
			}
		}
		else {
			try {
				Log.debugf(TAG, "%x: seekTo(%d)", identityTag(), msec);
				mMediaPlayer.seekTo(msec);
			}
			catch (Exception e) {
				Log.e(TAG, "", e);
			}
		}
	}

	private void applySurface(final @Nullable Surface surface) {
		try {
			Log.debugf(TAG, "%x: setSurface(%s)", identityTag(), Objects.toString(surface));
			mMediaPlayer.setSurface(surface);
		}
		catch (final Throwable ex) {
			Log.e(TAG, "failed to set surface", ex);
		}
	}

	/**
	 * Performs one step and returns the next state; transitionTo stops when the result equals the
	 * input. Example with both flags set and a source: IDLE goes to INITIALIZED via setDataSource,
	 * then to PREPARING via prepareAsync, and stops; onPrepared later resumes with PREPARED, which
	 * goes to STARTED.
	 */
	private int resolveNextState(final int dstState) {
		if (isClosed()) {
			Log.e(TAG, "attempting to operate on a dead MediaPlayer", new Exception());
			// Returning the input unchanged ends the transition loop at once.
			return dstState;
		}

		if (Integer.MIN_VALUE != pendingSeekPosition) {
			if (isSeekableState(dstState)) {
				// The deferred seek skips the clamp and does not update seekTarget.
				doSeekTo(pendingSeekPosition, pendingSeekMode);
				pendingSeekPosition = Integer.MIN_VALUE;
			}
		}

		switch (dstState) {
			case STATE_IDLE: {
				if (hasTargetFlag(FLAG_START_WHEN_READY)) {
					if (setDataSource()) {
						return STATE_INITIALIZED;
					}
					else {
						return STATE_IDLE;
					}
				}
				else {
					return STATE_IDLE;
				}
			}


			case STATE_INITIALIZED: {
				if (hasTargetFlag(FLAG_START_WHEN_READY)) {
					if (doPrepare()) {
						return STATE_PREPARING;
					}
					else {
						return STATE_INITIALIZED;
					}
				}
				else {
					return STATE_INITIALIZED;
				}
			}

			case STATE_PREPARING: {
				// there is nothing to do here since
				// #onPrepared() must advance the state machine
				return STATE_PREPARING;
			}

			case STATE_PREPARED: {
				if (!hasTargetFlag(FLAG_START_WHEN_READY)) {
					if (doStop()) {
						return STATE_STOPPED;
					}
					else {
						return STATE_PREPARED;
					}
				}
				else if (hasTargetFlag(FLAG_TARGET_PLAYING)) {
					if (startPlayer()) {
						return STATE_STARTED;
					}
					else {
						return STATE_ERROR;
					}
				}
				else {
					return STATE_PREPARED;
				}
			}

			case STATE_STARTED: {
				if (!hasTargetFlag(FLAG_START_WHEN_READY)) {
					if (doStop()) {
						return STATE_STOPPED;
					}
					else {
						return STATE_STARTED;
					}
				}
				else if (!hasTargetFlag(FLAG_TARGET_PLAYING)) {
					if (doPause()) {
						return STATE_PAUSED;
					}
					else {
						return STATE_ERROR;
					}
				}
				else {
					return STATE_STARTED;
				}
			}

			case STATE_PAUSED:
			case STATE_COMPLETED: {
				if (!hasTargetFlag(FLAG_START_WHEN_READY)) {
					if (doStop()) {
						return STATE_STOPPED;
					}
					else {
						return dstState;
					}
				}
				else if (hasTargetFlag(FLAG_TARGET_PLAYING)) {
					if (startPlayer()) {
						return STATE_STARTED;
					}
					else {
						return STATE_ERROR;
					}
				}
				else {
					return dstState;
				}
			}

			case STATE_ERROR: {
				return STATE_ERROR;
			}

			// If preparing is not wanted or fails, the player is reset to IDLE, and the loop then
			// tries the IDLE step again; for example, PREPARED with no START_WHEN_READY goes to
			// STOPPED, then to IDLE.
			case STATE_STOPPED: {
				if (hasTargetFlag(FLAG_START_WHEN_READY) && doPrepare()) {
					return STATE_PREPARING;
				}
				else {
					doReset();
					return STATE_IDLE;
				}
			}

			default: {
				return dstState;
			}
		}
	}

	private void doReset() {
		try {
			Log.debugf(TAG, "%x: reset()", identityTag());
			mMediaPlayer.reset();
		}
		catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}

	/**
	 * Repeats single steps until a fixed point is reached, then records only the final state, so
	 * intermediate states never reach listeners.
	 */
	private void transitionTo(final int startState) {
		int state0 = startState;

		while (true) {
			final int state1 = resolveNextState(state0);

			if (state1 == state0) {
				break;
			}

			Log.debugf(TAG, "doTransition %d -> %d", state0, state1);
			state0 = state1;
		}

		if (this.state != state0) {
			updateState(state0);
		}
	}

	private void updateState(final int stableState) {
		if (this.state == stableState) {
			return;
		}

		final int lastState = this.state;
		this.state = stableState;
		// Posting instead of calling delivers notifyStateChanged on the handler after the current
		// call returns.
		mHandler.obtainMessage(MSG_STATE_CHANGED, stableState, lastState).sendToTarget();
	}

	// feeds the playback position to the time editor and applies its action
	private void feedTimeEditor(final int ms) {
		if (null == seekingTimeEditor) {
			// no editor? nothing to do
			return;
		}

		if (!isSeekableState(state)) {
			// make sure player is at seekable state.
			return;
		}

		// in seek action?
		if (Integer.MIN_VALUE != pendingSeekPosition) {
			return;
		}

		final long us = TimeUnit.MILLISECONDS.toMicros(ms);

		// Result 1 turns the editor's seek time in microseconds into a millisecond seek; result 2
		// is logged and otherwise ignored.
		switch (seekingTimeEditor.feedSample(us, 0)) {
			case 0: {
				// nothing to do
				return;
			}

			case 1: {
				// called within the handler -> this is safe
				final int post = (int) (seekingTimeEditor.getSeekTime() / 1000);
				seekToPosition(post);
			}
			return;

			case 2: {
				Log.warnf(TAG, "time edit: drop action ignored: pts=%d", us);
			}
			return;

			default: {
			}
			return;
		}
	}

	private boolean isClosed() {
		if (null == mHandler) {
			return true;
		}

		return false;
	}

	/**
	 * Volume is reapplied before every start; polling is scheduled only when no poll is already
	 * queued, so restarts do not double the poll rate.
	 */
	private boolean startPlayer() {
		applyVolume();

		// start the player
		try {
			Log.debugf(TAG, "%x: start()", identityTag());
			mMediaPlayer.start();
		}
		catch (final Exception ex) {
			Log.e(TAG, "", ex);
			return false;
		}

		if (!mHandler.hasMessages(MSG_POLL)) {
			// start the position record process
			mHandler.sendEmptyMessageDelayed(MSG_POLL, POLL_INTERVAL_MS);
		}

		return true;
	}

	private int identityTag() {
		return System.identityHashCode(this);
	}

	private boolean seekInternal(final int msec, final int mode) {
		// Returns false and stores the seek for later; resolveNextState applies it on entering a
		// seekable state.
		if (!isSeekableState(state)) {
			// not seekable yet: the seek is applied on the next
			// transition to a seekable state
			pendingSeekPosition = msec;
			pendingSeekMode = mode;
			return false;
		}

		// actual seek happens here
		mHandler.removeMessages(MSG_SEEK_COMPLETE);
		// Clamped to the duration: with duration 5000, a request of 7000 becomes 5000 and -20
		// becomes 0.
		seekTarget = MathUtils.clamp(msec, 0, getDuration());

		if (seekTarget == getCurrentPosition()) {
			// the seek may be already completed
			// no need to seek and wait
			mHandler.obtainMessage(MSG_SEEK_COMPLETE).sendToTarget();
			return true;
		}

		doSeekTo(seekTarget, mode);
		return true;
	}

	/**
	 * Applies the data source into the native player
	 *
	 * @return whether the source was set
	 */
	private boolean setDataSource() {
		// With no locator the IDLE step stays IDLE, so a null source parks the player.
		if (null == dataLocator) {
			return false;
		}

		try {
			Log.debugf(TAG, "%x: setSource()", identityTag());
			MediaInterop.setPlayerSource(mMediaPlayer, dataLocator);

			return true;
		}
		catch (Exception ex) {
			Log.e(TAG, "", ex);
			notifyException(ex);

			return false;
		}
	}

	private boolean doPrepare() {
		// When setAutoPlay(true) was given and there is no surface, preparing is refused and the
		// machine stays INITIALIZED until setSurface reruns it.
		if (surfaceRequired) {
			if (null == mSurface) {
				Log.warnf(TAG, "%x: doPrepare: no surface", identityTag());
				return false;
			}
		}

		// Speed and surface are applied before prepareAsync so the prepared player already has
		// them.
		applyPlaybackParams();
		applySurface(mSurface);

		try {
			Log.debugf(TAG, "%x: prepareAsync()", identityTag());
			mMediaPlayer.prepareAsync();
			return true;
		}
		catch (Exception e) {
			Log.e(TAG, "", e);
			return false;
		}
	}

	private boolean doPause() {
		try {
			Log.debugf(TAG, "%x: pause()", identityTag());
			mMediaPlayer.pause();
			return true;
		}
		catch (Exception ex) {
			Log.e(TAG, "", ex);
			notifyException(ex);
			return false;
		}
	}

	private boolean doStop() {
		try {
			Log.debugf(TAG, "%x: stop()", identityTag());
			mMediaPlayer.stop();
			return true;
		}
		catch (Exception ex) {
			Log.e(TAG, "", ex);
			notifyException(ex);
			return false;
		}
	}

	public void setSeekingTimeEditor(SeekingTimeEditor seekingTimeEditor) {
		this.seekingTimeEditor = seekingTimeEditor;
	}

	@Override
	public void setDataSource(final @Nullable String path, final @Nullable Context context, final @Nullable Uri uri) {
		final DefaultDataLocator locator;

		// A locator is built from a path alone or from a context and uri together; otherwise null
		// is passed, which resets the player to idle.
		if ((null != path) || ((null != context) && (null != uri))) {
			locator = new DefaultDataLocator(path, context, uri);
		}
		else {
			locator = null;
		}

		setLocator(locator);
	}

	@Override
	public float getSpeed() {
		return speed;
	}

	@Override
	public boolean selectTrack(int index) {
		return  handleInfo(index, 0);
	}

	@Override
	public void setSpeed(float speed) {
		if (this.speed == speed) {
			return;
		}

		this.speed = speed;
		// Clearing the cache makes applyPlaybackParams build new params with this speed.
		playbackParams = null;
		applyPlaybackParams();
	}

	@Override
	public void close() {
		if (null != mHandler) {
			// Queued polls and seek messages are dropped, but the state change posted next is
			// still queued on the handler, so listeners receive STATE_CLOSED_FLAG afterwards.
			mHandler.removeCallbacksAndMessages(null);
			updateState(STATE_CLOSED_FLAG);
			mHandler = null;
		}

		if (null != mSurface) {
			// The surface is released and cleared only if still valid; the native player is
			// released in every case.
			if (mSurface.isValid()) {
				mSurface.release();
				mSurface = null;
			}
		}

		Log.debugf(TAG, "%x: release()", identityTag());
		mMediaPlayer.release();
	}

	@Override
	public void setDataSource(final @Nullable Context context, final @Nullable Uri uri) {
		final DefaultDataLocator locator;

		if ((null != context) && (null != uri)) {
			locator = new DefaultDataLocator(context, uri);
		}
		else {
			locator = null;
		}

		setLocator(locator);
	}

	@Override
	public void setLooping(final boolean looping) {
		checkThread();
		// Toggles FLAG_START_WHEN_READY, which decides whether the machine prepares the source at
		// all.
		if (looping) {
			targetFlags |= FLAG_START_WHEN_READY;
		}
		else {
			targetFlags &= ~FLAG_START_WHEN_READY;
		}
		reapplyState();
	}

	@Override
	public void setAutoPlay(boolean playOnceSurfaceReady) {
		// Only stored; it takes effect at the next doPrepare.
		this.surfaceRequired = playOnceSurfaceReady;
	}

	@Override
	public int getCurrentPosition() {
		if (isClosed()) {
			return 0;
		}
		// After completion the end position is reported as the duration rather than read from the
		// native player.
		if (state == STATE_COMPLETED) {
			return getDuration();
		}
		try {
			return mMediaPlayer.getCurrentPosition();
		}
		catch (final Exception ex) {
			Log.e(TAG, "", ex);
			return 0;
		}
	}

	@Override
	public int getDuration() {
		if (isClosed()) {
			return 0;
		}

		final int ms;

		// Outside playable states the duration comes from the locator's metadata, or is 0 with no
		// locator.
		if (isPlayableState(state)) {
			ms = mMediaPlayer.getDuration();
		}
		else {
			Log.e(TAG, "accessing duration when the player is not ready");
			// workaround
			if (null != dataLocator) {
				ms = (int) MediaMetadataSupport.extractDurationOrDefault(dataLocator, 0L);
			}
			else {
				ms = 0;
			}
		}

		// Negative values are reported as 0.
		if (ms < 0) {
			return 0;
		}
		else if (ms > MAX_DURATION_MS) {
			Log.errorf(TAG, "duration is too large %d", ms);
		}

		return ms;
	}

	int getState() {
		return state;
	}

	@Override
	public int getVideoHeight() {
		return mMediaPlayer.getVideoHeight();
	}

	@Override
	public int getVideoWidth() {
		return mMediaPlayer.getVideoWidth();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_CHECK_CLOSED: {
				if (!isClosed()) {
					notifyCompletion();
				}
			}
			break;
			case MSG_SEEK_COMPLETE:
				fakeSeekComplete();
				break;
			case MSG_POLL:
				pollPosition();
				break;
			case MSG_STATE_CHANGED:
				notifyStateChanged(msg.arg1, msg.arg2);
				break;
			default:
				break;
		}
		// Returning false reports the message as not consumed.
		return false;
	}

	@Override
	public boolean isCompleted() {
		switch (state) {
			case STATE_COMPLETED:
				return true;
			default:
				return false;
		}
	}

	@Override
	public boolean isPlaying() {
		switch (state) {
			case STATE_STARTED:
				return true;
			default:
				return false;
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.debugf(TAG, "%x: onCompletion state=%d", identityTag(), state);

		// Only paused and started states are handled; completion in any other state is logged and
		// dropped.
		switch (state) {
			case STATE_PAUSED:
				moveToCompleted();
				break;
			case STATE_STARTED:
				handleStartedCompletion();
				break;
			default:
				Log.e(TAG, "onCompletion unexpected");
				break;
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int errorType, int code) {
		Log.errorf(TAG, "%x: onError: %d %d", identityTag(), errorType, code);
		notifyError(errorType, code);
		// Returning true means MediaPlayer will not also call onCompletion after the error; the
		// machine's state is left unchanged.
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int code) {
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.debugf(TAG, "%x: onPrepared state=%d", identityTag(), state);

		// A prepared event outside STATE_PREPARING is ignored, so the machine advances only from a
		// prepare it requested.
		if (STATE_PREPARING != state) {
			Log.w(TAG, "unexpected prepared event");
			return;
		}

		if (surfacePending) {
			applySurface(mSurface);
			surfacePending = false;
		}

		transitionTo(STATE_PREPARED);
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		Log.debugf(TAG, "%x: onSeekComplete state=%d position=%d vs %d", identityTag(), state, seekTarget, getCurrentPosition());

		if (isSeekableState(state) && Integer.MIN_VALUE != seekTarget) {
			// In STATE_STARTED no progress is reported here, since polling reports it, but seek
			// completion is still notified.
			switch (state) {
				case STATE_PREPARED:
				case STATE_PAUSED:
					notifyProgress(seekTarget);
					break;
				case STATE_COMPLETED:
					// leaving the completed state after a seek
					state = STATE_PAUSED;
					notifyProgress(seekTarget);
					break;
			}

			notifySeekComplete();
		}
		else {
			Log.w(TAG, "seek complete ignored");
		}
	}

	@Override
	public boolean handleInfo(int position, int mode) {
		if (isClosed()) {
			Log.e(TAG, "seekTo called on a dead player");
			return false;
		}

		if (null != seekingTimeEditor) {
			// Maps the requested position through the time editor: 1200 ms is passed as 1,200,000
			// us, and the returned sample time is converted back to milliseconds.
			position = (int) (seekingTimeEditor.getSampleTime(position * 1000L) / 1000L);
		}

		return seekInternal(position, mode);
	}

	@Override
	public void setLoop(boolean loop) {
		// Read only when playback completes while started.
		this.mLoop = loop;
	}

	@Override
	public void setMute(boolean mute) {
		checkThread();

		if (isClosed()) {
			return;
		}

		this.mute = mute;
		applyVolume();
	}

	@Override
	public void setPriority(int priority) {
		checkThread();
		this.priority = priority;
		reapplyState();
	}

	@Override
	public void setSource(final @Nullable String path) {
		final DefaultDataLocator locator;

		if (null != path) {
			locator = new DefaultDataLocator(path);
		}
		else {
			locator = null;
		}

		setLocator(locator);
	}

	@Override
	public void setSurface(Surface surface) {
		checkThread();
		// Stored even when closed; in idle, initialized or stopped states it is applied later by
		// doPrepare.
		this.mSurface = surface;

		if (isClosed()) {
			return;
		}

		switch (state) {
			case STATE_IDLE:
			case STATE_INITIALIZED:
			case STATE_STOPPED:
				break;
			case STATE_PREPARING:
				// applied once the player is prepared
				surfacePending = true;
				break;
			default:
				applySurface(mSurface);
				break;
		}

		reapplyState();
	}

	@Override
	public void setTargetPlaying(boolean playing) {
		// Sets or clears FLAG_TARGET_PLAYING and reruns the machine, which starts or pauses when
		// the state allows.
		checkThread();
		if (playing) {
			targetFlags |= FLAG_TARGET_PLAYING;
		}
		else {
			targetFlags &= ~FLAG_TARGET_PLAYING;
		}
		reapplyState();
	}

	@Override
	public void setVolume(float volume) {
		checkThread();

		if (isClosed()) {
			return;
		}

		this.volume = volume;
		applyVolume();
	}

	@Override
	public boolean isTargetPlaying() {
		// False while priority is negative, even when the flag is set.
		return hasTargetFlag(FLAG_TARGET_PLAYING);
	}

	@Override
	public boolean isPrepared() {
		return isPlayableState(state);
	}
}
