/*
 * Wraps an Android MediaPlayer in a state machine that drives it from idle through source,
 * prepare, start, pause and stop, according to two flags, a priority and whether a surface is
 * present. Public setters record a request and call refreshState. That calls transitionTo, which
 * keeps asking nextState for the next step until the state stops changing, then posts the final
 * state through the Handler. The MediaPlayer callbacks onPrepared, onCompletion and onSeekComplete
 * feed the same machine and notify listeners. While started, a 16 ms Handler loop reports the
 * position and feeds an optional SeekingTimeEditor, which can request seeks. Most setters check
 * that they run on the thread whose Looper the Handler was built on.
 */
package com.taobao.taopai.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.math.MathUtils;
import android.view.Surface;

import com.taobao.taopai.exception.CalledFromWrongThreadException;
import com.taobao.taopai.mediafw.impl.SeekingTimeEditor;
import com.taobao.taopai.util.ThreadCompat;
import com.taobao.tixel.android.media.DefaultDataLocator;
import com.taobao.tixel.android.media.MediaInterop;
import com.taobao.tixel.android.media.MediaMetadataSupport;
import com.taobao.tixel.logging.Log;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

final public class SimpleMediaPlayer
    extends com.taobao.tixel.android.media.SimpleMediaPlayer
    implements
    MediaPlayer.OnBufferingUpdateListener,
    MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener,
    MediaPlayer.OnInfoListener,
    MediaPlayer.OnPreparedListener,
    MediaPlayer.OnSeekCompleteListener,
    Handler.Callback
{
    private static final String TAG = "SimpleMediaPlayer";

    private static final int PRIORITY_NORMAL = 0;
    /**
     * Period of the position polling loop; 16 ms gives roughly 60 reports per second while
     * started.
     */
    private static final int POSITION_UPDATE_DELAY_MS = 16;
    /**
     * Ten hours in milliseconds (36,000,000); getDuration only logs a longer duration and does not
     * cap it.
     */
    private static final int MAX_DURATION_MS = 10 * 3600 * 1000;

    private static final int UNUSED_FLAG_1 = 1;
    private static final int UNUSED_FLAG_2 = 2;
    private static final int UNUSED_FLAG_3 = 3;
    /**
     * Sentinel meaning no value for pendingSeekPosition, seekTarget and lastReportedPosition; a
     * clamped seek position is 0 or more, so it cannot equal Integer.MIN_VALUE.
     */
    private static final int NO_POSITION = Integer.MIN_VALUE;

    /**
     * Both flags must be set to play. FLAG_PLAY_WHEN_READY, set by setLooping, lets the player load
     * and prepare. FLAG_TARGET_PLAYING, set by setTargetPlaying, then starts playback.
     */
    static final int
        FLAG_PLAY_WHEN_READY = 1 << 0,
        FLAG_TARGET_PLAYING = 1 << 1,
        FLAG_RESERVED = 1 << 3
        ;

    /**
     * State codes for the player lifecycle; 8 has no name here but is what close() stores, and
     * nextState treats it as a state with no further steps.
     */
    static final int
        STATE_IDLE = 0,
        STATE_INITIALIZED = 1,
        STATE_PREPARING = 2,
        STATE_PREPARED = 3,
        STATE_PAUSED = 4,
        STATE_STARTED = 5,
        STATE_STOPPED = 6,
        STATE_COMPLETED = 7,
        STATE_ERROR = 9
        ;

    /**
     * States in which a seek can be issued right away; in any other state seekToPosition stores
     * the request in pendingSeekPosition instead.
     */
    static final boolean isSeekableState(int state) {
        switch (state) {
            case STATE_PREPARED:
            case STATE_PAUSED:
            case STATE_STARTED:
            case STATE_COMPLETED:
                return true;
            case STATE_IDLE:
            case STATE_STOPPED:
            case STATE_PREPARING:
            case STATE_ERROR:
            default:
                return false;
        }
    }

    /**
     * States in which duration and video size are read from MediaPlayer; unlike isSeekableState it
     * includes STOPPED.
     */
    static final boolean isPreparedState(int state) {
        switch (state) {
            case STATE_PREPARED:
            case STATE_PAUSED:
            case STATE_STARTED:
            case STATE_COMPLETED:
            case STATE_STOPPED:
                return true;
            case STATE_IDLE:
            case STATE_PREPARING:
            case STATE_ERROR:
                break;
        }

        return false;
    }

    private final MediaPlayer mMediaPlayer;

    /**
     * A negative priority makes hasFlag report every flag as cleared, so refreshState drives the
     * player back to STATE_IDLE.
     */
    private int priority = PRIORITY_NORMAL;

    private DefaultDataLocator dataLocator;

    /**
     * Read by onLoopCompletion: when set, playback restarts at the end of the media instead of
     * moving to STATE_COMPLETED.
     */
    private boolean mLoop;

    /**
     * the player is prepared only once a surface is set
     */
    private boolean surfaceRequired;
    /**
     * Set when a surface arrives during STATE_PREPARING; onPrepared applies mSurface and then
     * clears it.
     */
    private boolean surfacePending;
    private Surface mSurface;

    private float speed = 1;
    private float volume = 1;
    private boolean mute = false;
    /**
     * Cached parameters built from speed; setSpeed clears it so that applyPlaybackParams rebuilds
     * it.
     */
    private PlaybackParams playbackParams;

    /**
     * Last state published via setState; transitionTo works on a local copy and writes here only
     * at the end.
     */
    private int state = STATE_IDLE;
    private int flags = 0;

    /**
     * a new position is requested before the video being ready
     */
    private int pendingSeekPosition = NO_POSITION;

    /**
     * the expected position from a seek request
     */
    private int seekTarget = NO_POSITION;

    /**
     * updatePosition reports progress only when the position differs from this value.
     */
    private int lastReportedPosition = NO_POSITION;

    private SeekingTimeEditor timeEditor;

    /**
     * Built on the constructing thread's Looper, so that thread must have one; checkThread and
     * every message code rely on it. close() sets it to null, which is how isClosed detects a
     * closed player.
     */
    private Handler mHandler = new Handler(this);

    public SimpleMediaPlayer() {
        this(new MediaPlayer());
    }

    /**
     * Registers this object for every MediaPlayer callback, so all player events pass through the
     * methods below.
     */
    SimpleMediaPlayer(MediaPlayer mediaPlayer) {
        this.mMediaPlayer = mediaPlayer;
        this.mMediaPlayer.setOnPreparedListener(this);
        this.mMediaPlayer.setOnCompletionListener(this);
        this.mMediaPlayer.setOnSeekCompleteListener(this);
        this.mMediaPlayer.setOnBufferingUpdateListener(this);
        this.mMediaPlayer.setOnInfoListener(this);
        this.mMediaPlayer.setOnErrorListener(this);
    }

    /**
     * After close the check is skipped, because there is no Handler thread left to compare with.
     */
    private void checkThread() {
        if (false == isClosed()) {
            if (!ThreadCompat.isCurrentThread(mHandler)) {
                throw new CalledFromWrongThreadException();
            }
        }
    }

    @Override public void close() {
        // Stores state 8, which no named state uses, so isSeekableState, isPreparedState and
        // nextState all treat the player as inert. The state-change message this posts is removed
        // in the next step, together with any pending poll.
        setState(STATE_IDLE + 8);

        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (null != mSurface) {
            // Only a valid surface is released and cleared; an invalid one stays referenced in
            // mSurface.
            if (mSurface.isValid()) {
                mSurface.release();
                mSurface = null;
            }
        }

        Log.debugf(TAG, "%x: release()", identityHash());
        mMediaPlayer.release();
    }

    public void setTimeEditor(SeekingTimeEditor timeEditor) {
        this.timeEditor = timeEditor;
    }

    @Override
    public void setSource(@Nullable String filename) {
        final DefaultDataLocator repl;
        // A null filename clears the source; setDataLocator then resets the player.
        if (null != filename)
        {
            repl = new DefaultDataLocator(filename);
        }
        else
        {
            repl = null;
        }
        setDataLocator(repl);
    }

    @Override
    public void setDataSource(@Nullable String filename, @Nullable Context context, @Nullable Uri content) {
        final DefaultDataLocator repl;
        // A filename alone, or a context together with a content Uri, is enough to build a
        // locator; otherwise the source is cleared.
        if (null != filename || (null != context && null != content))
        {
            repl = new DefaultDataLocator(filename, context, content);
        }
        else
        {
            repl = null;
        }
        setDataLocator(repl);
    }

    @Override
    public void setDataSource(@Nullable Context context, @Nullable Uri content) {
        final DefaultDataLocator repl;
        if (null != context && null != content)
        {
            repl = new DefaultDataLocator(context, content);
        }
        else
        {
            repl = null;
        }
        setDataLocator(repl);
    }

    /**
     * Any source change resets MediaPlayer and reruns the state machine from STATE_IDLE, so with
     * FLAG_PLAY_WHEN_READY set, loading the new source starts right away.
     */
    private void setDataLocator(DefaultDataLocator locator) {
        checkThread();

        if (isClosed()) {
            return;
        }

        this.dataLocator = locator;

        doReset();
        // it may transit from any state to STATE_IDLE
        transitionTo(STATE_IDLE);
    }

    @Override
    public float getSpeed() {
        return this.speed;
    }

    @Override
    public void setSpeed(float ratio) {
        // Exact float comparison; an unchanged speed skips rebuilding the parameters.
        if (this.speed == ratio) {
            return;
        }
        this.speed = ratio;
        this.playbackParams = null;
        applyPlaybackParams();
    }

    /**
     * Seeks to a position in milliseconds, mapped through the time editor when one is set. Returns
     * false when the player is closed or when the seek is deferred.
     */
    @Override
    public boolean selectTrack(int position) {
        if (isClosed()) {
            Log.e(TAG, "seekTo called on a dead player");
            return false;
        }

        // The editor works in microseconds: 1500 ms becomes 1,500,000 µs, and the returned time is
        // divided back into milliseconds, dropping any remainder.
        if (null != timeEditor) {
            // edit time: phase 1
            final long pts = timeEditor.getSampleTime(position * 1000L);
            position = (int)(pts / 1000L);
        }

        return seekToPosition(position);
    }

    /**
     * In a state that is not seekable this returns false and keeps the position in
     * pendingSeekPosition. nextState issues that seek on the next transition into a seekable
     * state, and a later request replaces an earlier one.
     */
    private boolean seekToPosition(int position) {
        if (!isSeekableState(state)) {
            pendingSeekPosition = position;
            return false;
        }

        // drop a pending emulated seek complete
        mHandler.removeMessages(2);

        // With a 10000 ms duration, a request for 12000 gives seekTarget 10000 and a request for
        // -50 gives 0.
        final int duration = getDuration();

        // a player cannot seek beyond the end of media
        seekTarget = MathUtils.clamp(position, 0, duration);

        if (seekTarget == getCurrentPosition()) {
            // seeking to the current position: emulate the seek complete event
            mHandler.obtainMessage(2)
                .sendToTarget();
        }
        else {
            seekTo2(seekTarget);
        }

        return true;
    }

    @Override
    public int getCurrentPosition() {
        if (isClosed()) {
            return 0;
        }

        // In STATE_COMPLETED the position is reported as the full duration, matching the progress
        // that onLoopCompletion sent.
        if (STATE_COMPLETED == state) {
            return getDuration();
        }

        // Any exception from MediaPlayer here is logged and the position reads as 0.
        try {
            return mMediaPlayer.getCurrentPosition();
        }
        catch (Exception e) {
            Log.e(TAG, "", e);
            return 0;
        }
    }

    @Override
    public int getDuration() {
        if (isClosed()) {
            return 0;
        }

        int duration;

        if (isPreparedState(state)) {
            // player interface will return -1 if the duration is not known
            duration = mMediaPlayer.getDuration();
        }
        else {
            Log.e(TAG, "accessing duration when the player is not ready");
            if (null != dataLocator) {
                // Before preparation the duration comes from the media's metadata through the
                // locator, defaulting to 0.
                duration = (int)MediaMetadataSupport.extractDurationOrDefault(dataLocator, 0);
            }
            else {
                duration = 0;
            }
        }

        // Negative values such as -1 become 0; values above MAX_DURATION_MS are returned
        // unchanged.
        if (duration < 0) {
            duration = 0;
        }
        else if (duration > MAX_DURATION_MS) {
            Log.warnf(TAG, "duration is too large %d", duration);
        }

        return duration;
    }

    int getState() {
        return state;
    }

    @Override
    public int getVideoWidth() {
        // Width and height read as 0 until the player is prepared.
        if (isPrepared()) {
            return mMediaPlayer.getVideoWidth();
        }
        return 0;
    }

    @Override
    public int getVideoHeight() {
        if (isPrepared()) {
            return mMediaPlayer.getVideoHeight();
        }
        return 0;
    }

    /**
     * The flag is only read at the next doPrepare call; a preparation already under way is not
     * affected.
     */
    @Override
    public void setAutoPlay(boolean stoppedWhenIdle) {
        this.surfaceRequired = stoppedWhenIdle;
    }

    /**
     * Applied immediately; any negative value masks both flags in hasFlag.
     */
    @Override
    public void setPriority(int priority) {
        checkThread();

        this.priority = priority;

        refreshState();
    }

    /**
     * Playback also needs FLAG_PLAY_WHEN_READY; without it this only records the request.
     */
    @Override
    public void setTargetPlaying(boolean targetPlaying) {
        checkThread();

        if (targetPlaying) {
            flags |= FLAG_TARGET_PLAYING;
        }
        else {
            flags &= ~FLAG_TARGET_PLAYING;
        }

        refreshState();
    }

    /**
     * Controls FLAG_PLAY_WHEN_READY, while looping is controlled by mLoop through setLoop.
     * Clearing the flag stops a prepared player and resets it to STATE_IDLE within the same
     * transitionTo loop.
     */
    @Override
    public void setLooping(boolean active) {
        checkThread();

        if (active) {
            flags |= FLAG_PLAY_WHEN_READY;
        }
        else {
            flags &= ~FLAG_PLAY_WHEN_READY;
        }

        refreshState();
    }

    @Override
    public void setMute(boolean value) {
        checkThread();

        if (isClosed()) {
            return;
        }

        mute = value;
        applyVolume();
    }

    /**
     * Takes effect at the next end of media, so no refresh is needed.
     */
    @Override
    public void setLoop(boolean value) {
        mLoop = value;
    }

    @Override
    public void setVolume(float value) {
        checkThread();

        if (isClosed()) {
            return;
        }

        this.volume = value;
        applyVolume();
    }

    /**
     * The surface is stored even when the player is closed or in a state that cannot take it.
     * doPrepare applies the stored surface before preparing, and refreshState may start a
     * preparation that was waiting for one.
     */
    @Override
    public void setSurface(Surface surface) {
        checkThread();
        this.mSurface = surface;

        if (isClosed()) {
            return;
        }

        switch (state) {
            case STATE_PREPARING:
                // set the surface after prepared
                this.surfacePending = true;
                break;

            case STATE_IDLE:
            case STATE_INITIALIZED:
            case STATE_STOPPED:
                // cannot call setSurface on these states
                break;

            default:
                applySurface(surface);
                break;
        }

        refreshState();
    }

    @Override
    public boolean isCompleted() {
        return STATE_COMPLETED == state;
    }

    @Override
    public boolean isPlaying() {
        return STATE_STARTED == state;
    }

    @Override
    public boolean isTargetPlaying() {
        return hasFlag(FLAG_TARGET_PLAYING);
    }

    @Override
    public boolean isPrepared() {
        return isPreparedState(state);
    }

    /**
     * Runs only with a time editor, in a seekable state and with no deferred seek. The editor
     * receives the end position in microseconds, and a result of 1 makes it seek to the editor's
     * seek time.
     */
    private void processEndOfStream() {
        if (null == timeEditor) {
            return;
        }
        if (!isSeekableState(state)) {
            return;
        }
        if (NO_POSITION != pendingSeekPosition) {
            return;
        }

        final int oldPosition = getCurrentPosition();
        final long pts = TimeUnit.MILLISECONDS.toMicros(oldPosition);

        switch (timeEditor.feedEndOfStream(pts)) {
        case 0:
            break;

        case 1:
            seekToPosition((int)(timeEditor.getSeekTime() / 1000L));
            break;
        }
    }

    private void feedSample(int position) {
        if (null == timeEditor) {
            return;
        }
        if (!isSeekableState(state)) {
            return;
        }
        if (NO_POSITION != pendingSeekPosition) {
            return;
        }

        final long pts = TimeUnit.MILLISECONDS.toMicros(position);

        // Action 0 continues, 1 seeks to the editor's seek time converted from microseconds to
        // milliseconds, and 2 is logged and ignored; any other value is ignored silently.
        final int action = timeEditor.feedSample(pts, 0);
        switch (action) {
        case 0:
            break;

        case 2:
            Log.infof(TAG, "time edit: drop action ignored: pts=%d", pts);
            break;

        case 1:
            seekToPosition((int)(timeEditor.getSeekTime() / 1000L));
            break;
        }
    }

    private void dispatchFakeSeekComplete() {
        // emulates the seek complete event for a seek to the current position
        if (!isSeekableState(state)) {
            Log.infof(TAG, "onFakeSeekComplete ignored in non seekable state: %d", state);
            return;
        }

        boolean seeking = false;
        final int currentPosition = getCurrentPosition();

        // The position may have moved since the message was posted. Progress is only reported if
        // it still equals the target; the seek completes either way.
        if (currentPosition == seekTarget) {
            seeking = true;
        }

        if (seeking) {
            notifyProgress(seekTarget);
        }

        notifySeekComplete();
    }

    @Override public void onSeekComplete(MediaPlayer player) {
        Log.debugf(TAG, "%x: onSeekComplete state=%d position=%d vs %d",
                identityHash(), state, seekTarget, getCurrentPosition());

        // Only seekToPosition sets seekTarget, so the event is dropped if no such seek was made.
        if (!isSeekableState(state) || NO_POSITION == seekTarget) {
            Log.w(TAG, "seek complete ignored");
            return;
        }

        switch (state) {
            case STATE_PREPARED:
            case STATE_PAUSED:
                notifyProgress(seekTarget);
                break;

            case STATE_COMPLETED:
                // a seek moves the player from the COMPLETED state
                // to the PAUSED state
                state = STATE_PAUSED;
                notifyProgress(seekTarget);
                break;

            // While playing, the polling loop already reports the position, so no progress is sent
            // here.
            case STATE_STARTED:
                break;
        }

        notifySeekComplete();
    }

    /**
     * Returning true tells MediaPlayer the error was handled, so it does not call onCompletion
     * afterwards; the state is not changed here.
     */
    @Override public boolean onError(MediaPlayer player, int victim, int extra) {
        Log.warnf(TAG, "%x: onError: %d %d", identityHash(), victim, extra);

        notifyError(victim, extra);
        return true;
    }

    @Override public void onPrepared(MediaPlayer player) {
        Log.debugf(TAG, "%x: onPrepared state=%d", identityHash(), state);

        // An event outside STATE_PREPARING is dropped. A surface that arrived while preparing is
        // applied before transitionTo, which may then issue a deferred seek and start playback.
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

    @Override public void onCompletion(MediaPlayer player) {
        Log.debugf(TAG, "%x: onCompletion state=%d", identityHash(), state);

        // Only STARTED and PAUSED are expected; PAUSED can be reached through a seek from
        // COMPLETED.
        switch (state) {
            default:
                Log.e(TAG, "onCompletion unexpected");
                break;

            case STATE_STARTED:
                onLoopCompletion();
                break;

            case STATE_PAUSED:
                completePlayback();
                break;
        }
    }

    /**
     * Marks the player paused at the full duration first, so processEndOfStream sees a seekable
     * state and listeners see progress at the end.
     */
    private void onLoopCompletion() {
        state = STATE_PAUSED;
        notifyProgress(getDuration());

        processEndOfStream();

        int next;
        if (mLoop) {
            if (startPlayback()) {
                next = STATE_STARTED;
            } else {
                next = STATE_ERROR;
            }
        }
        else if (STATE_PAUSED == state) {
            // Clearing the target flag keeps nextState from starting playback again from
            // STATE_COMPLETED.
            flags &= ~FLAG_TARGET_PLAYING;
            next = STATE_COMPLETED;
        }
        else {
            next = state;
        }

        // Posts message 3, so notifyCompletion runs after this transition rather than inside the
        // MediaPlayer callback.
        scheduleRefresh();
        transitionTo(next);
    }

    /**
     * Handles media ending while paused. Unlike onLoopCompletion it ignores mLoop and keeps
     * FLAG_TARGET_PLAYING, so transitionTo may start playback again from COMPLETED.
     */
    private void completePlayback() {
        processEndOfStream();

        scheduleRefresh();

        transitionTo(STATE_COMPLETED);
    }

    @Override
    public boolean onInfo(MediaPlayer player, int what, int extra) {
        return false;
    }

    @Override
    public boolean handleInfo(int what, int extra) {
        // Passes what to selectTrack as a seek position in milliseconds.
        return selectTrack(what);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer player, int percent) {
    }

    /**
     * Checks whether the player has been closed.
     */
    private boolean isClosed() {
        if (null == mHandler) {
            return true;
        }
        return false;
    }

    /**
     * Failures are logged and swallowed, and callers go on as if the surface were set.
     */
    private void applySurface(@Nullable Surface surface) {
        try {
            Log.debugf(TAG, "%x: setSurface(%s)", identityHash(), Objects.toString(surface));
            mMediaPlayer.setSurface(surface);
        }
        catch (Throwable e) {
            Log.e(TAG, "failed to set surface", e);
        }
    }

    private void applyVolume() {
        // Mute takes priority over volume: both channels get 0 while muted, otherwise volume on
        // left and right.
        float outside = mute ? 0 : volume;
        try {
            Log.debugf(TAG, "%x: setVolume(%.2f, %.2f)", identityHash(), outside, outside);
            mMediaPlayer.setVolume(outside, outside);
        }
        catch (Throwable e) {
            Log.e(TAG, "failed to set volume", e);
        }
    }

    private void applyPlaybackParams() {
        // PlaybackParams needs API 23 (M); on older systems speed is stored but never applied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (null == playbackParams) {
            playbackParams = new PlaybackParams();
            playbackParams.setSpeed(speed);
        }
        try {
            Log.debugf(TAG, "%x: setPlaybackParams()", identityHash());
            mMediaPlayer.setPlaybackParams(playbackParams);
        }
        catch (Throwable e) {
            Log.e(TAG, "failed to set playback params", e);
        }
    }

    /**
     * Message codes: 0 is the position poll, 1 a state change with the new state in arg1 and the
     * previous one in arg2, 2 an emulated seek complete, 3 a completion notice. Returning false
     * lets the Handler's own handleMessage run as well.
     */
    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 0:
                updatePosition();
                break;

            case 1:
                notifyStateChanged(message.arg1, message.arg2);
                break;

            case 2:
                dispatchFakeSeekComplete();
                break;

            case 3:
                if (!isClosed()) {
                    notifyCompletion();
                }
                break;

        }

        return false;
    }

    /**
     * Re-posts itself first, so the loop runs every 16 ms while STATE_STARTED and stops once the
     * state changes. Example: positions 1000, 1000, 1016 give two progress reports.
     */
    private void updatePosition() {
        if (STATE_STARTED == state) {
            mHandler.sendEmptyMessageDelayed(0, POSITION_UPDATE_DELAY_MS);

            final int position = getCurrentPosition();
            if (position != lastReportedPosition) {
                feedSample(position);
                lastReportedPosition = position;
                notifyProgress(position);
            }
        }
    }

    private void scheduleRefresh() {
        mHandler.sendEmptyMessage(3);
    }

    /**
     * One step of the state machine: performs at most one MediaPlayer lifecycle action for
     * currentState and returns the resulting state, or currentState when nothing can be done. A
     * deferred seek is issued first whenever the state allows it.
     */
    private int nextState(int currentState) {
        if (isClosed()) {
            Log.e(TAG, "attempting to operate on a dead MediaPlayer", new Exception());
            return currentState;
        }

        int newState = currentState;

        if (NO_POSITION != pendingSeekPosition && isSeekableState(currentState)) {
            seekTo2(pendingSeekPosition);
            pendingSeekPosition = NO_POSITION;
        }

        switch (currentState) {

            case STATE_IDLE:
                // Without a data locator doSource fails, and the player stays idle.
                if (hasFlag(FLAG_PLAY_WHEN_READY) && doSource()) {
                    newState = STATE_INITIALIZED;
                }
                break;

            case STATE_INITIALIZED:
                // called reset or setSource
                if (hasFlag(FLAG_PLAY_WHEN_READY) && doPrepare()) {
                    newState = STATE_PREPARING;
                }
                break;

            case STATE_COMPLETED:
            case STATE_PAUSED:
            case STATE_PREPARED:
                // Losing FLAG_PLAY_WHEN_READY stops the player; the next step from STOPPED then
                // resets it to idle.
                if (!hasFlag(FLAG_PLAY_WHEN_READY)) {
                    if (doStop()) {
                        newState = STATE_STOPPED;
                    }
                    break;
                }

                // Without FLAG_TARGET_PLAYING, a prepared, paused or completed player stays where
                // it is.
                if (hasFlag(FLAG_TARGET_PLAYING)) {
                    if (startPlayback()) {
                        newState = STATE_STARTED;
                    }
                    else {
                        newState = STATE_ERROR;
                    }
                }
                break;

            case STATE_STARTED:
                if (!hasFlag(FLAG_PLAY_WHEN_READY)) {
                    if (doStop()) {
                        newState = STATE_STOPPED;
                    }
                    break;
                }

                if (!hasFlag(FLAG_TARGET_PLAYING)) {
                    if (doPause()) {
                        newState = STATE_PAUSED;
                    }
                    else {
                        newState = STATE_ERROR;
                    }
                }

                break;

            case STATE_STOPPED:
                // Re-preparing from STOPPED needs no new source. When that is not possible,
                // MediaPlayer is reset, and STATE_IDLE loads the source again.
                if (hasFlag(FLAG_PLAY_WHEN_READY) && doPrepare()) {
                    newState = STATE_PREPARING;
                }
                else {
                    doReset();
                    newState = STATE_IDLE;
                }
                break;
            case STATE_PREPARING:
            case STATE_ERROR:
            case STATE_IDLE + 8:
            default:
                break;
        }

        return newState;
    }

    private int identityHash() {
        return System.identityHashCode(this);
    }

    private void refreshState() {
        transitionTo(state);
    }

    /**
     * Repeats nextState until the state stops changing and publishes only the final state, so
     * listeners see for example IDLE to PREPARING and never the INITIALIZED step in between. It
     * starts from iState rather than the field, which lets setDataLocator force STATE_IDLE.
     */
    private void transitionTo(int iState) {
        for (;;) {
            int nextState = nextState(iState);

            if (nextState == iState) {
                break;
            }

            Log.debugf(TAG, "doTransition %d -> %d", iState, nextState);
            iState = nextState;
        }

        if (state != iState) {
            setState(iState);
        }
    }

    private void setState(int iState) {
        // A repeated state is dropped; listeners learn of a change only through message 1, after
        // the current call returns.
        if (state == iState) {
            return;
        }

        int previousState = this.state;
        this.state = iState;

        // dispatch through the handler
        // in order to call notifyStateChanged
        mHandler.obtainMessage(1, iState, previousState)
            .sendToTarget()
            ;
    }

    /**
     * Returns false without a locator or when MediaInterop fails; a failure is also passed to
     * listeners through notifyException.
     */
    private boolean doSource() {
        if (null == dataLocator) {
            return false;
        }

        try {
            Log.debugf(TAG, "%x: setSource()", identityHash());
            MediaInterop.setPlayerSource(mMediaPlayer, dataLocator);
        }
        catch (Exception e) {
            Log.e(TAG, "", e);
            notifyException(e);
            return false;
        }

        return true;
    }

    /**
     * Parameters and surface are applied first, while MediaPlayer has a source but is not yet
     * preparing; the result arrives later through onPrepared.
     */
    private boolean doPrepare() {
        if (surfaceRequired && null == mSurface) {
            Log.infof(TAG, "%x: doPrepare: no surface", identityHash());
            return false;
        }

        applyPlaybackParams();
        applySurface(mSurface);

        try {
            Log.debugf(TAG, "%x: prepareAsync()", identityHash());
            mMediaPlayer.prepareAsync();
        }
        catch (Exception e) {
            Log.e(TAG, "", e);
            return false;
        }
        return true;
    }

    /**
     * Volume is applied before start, and the polling loop is posted only if none is queued, so
     * repeated starts never run two loops.
     */
    private boolean startPlayback()
    {
        applyVolume();

        try {
            Log.debugf(TAG, "%x: start()", identityHash());
            mMediaPlayer.start();
        }
        catch (Exception e) {
            Log.e(TAG, "", e);
            return false;
        }

        if (!mHandler.hasMessages(0)) {
            mHandler.sendEmptyMessageDelayed(0, POSITION_UPDATE_DELAY_MS);
        }

        return true;
    }

    private boolean doPause() {
        try {
            Log.debugf(TAG, "%x: pause()", identityHash());
            mMediaPlayer.pause();
        }
        catch (Exception e) {
            Log.e(TAG, "", e);
            notifyException(e);
            return false;
        }

        return true;
    }

    private boolean doStop() {
        try {
            Log.debugf(TAG, "%x: stop()", identityHash());
            mMediaPlayer.stop();
        }
        catch (Exception e) {
            Log.e(TAG, "", e);
            notifyException(e);
            return false;
        }

        return true;
    }

    /**
     * Reset failures are only logged, and callers still move to STATE_IDLE.
     */
    private void doReset() {
        try {
            Log.debugf(TAG, "%x: reset()", identityHash());
            mMediaPlayer.reset();
        }
        catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }
    /**
     * Seek errors are only logged.
     */
    private void seekTo2(int position) {
        try {
            Log.debugf(TAG, "%x: seekTo(%d)", identityHash(), position);
            mMediaPlayer.seekTo(position);
        }
        catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Every bit of mask must be set, so mask 3 with flags 1 gives false; a negative priority gives
     * false whatever the flags.
     */
    private boolean hasFlag(int mask)
    {
        if (priority < 0) {
            return false;
        }
        if (mask != (flags & mask)) {
            return false;
        }

        return true;
    }
}
