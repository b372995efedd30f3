/*
 * Abstract base for players that keeps five optional listeners and lets subclasses fire them. Each
 * setter replaces the single stored listener, and passing null removes it. The protected final
 * notify methods call the matching listener synchronously on the caller's thread and do nothing
 * when none is set. Subclasses must supply looping, preparation, playing state, track selection
 * and duration. Completion, seekability, video size and priority have inert defaults.
 */
package com.taobao.taopai.media;

import android.support.annotation.Nullable;

public abstract class MediaPlayer2 {

    public interface OnErrorCallback {
        void onError(MediaPlayer2 mediaPlayer, int type, int code, Throwable throwable);
    }

    public interface OnProgressCalback {
        void onProgress(MediaPlayer2 mediaPlayer, int currentPosition);
    }

    public interface OnCompletionCallback {
        void onCompletion(MediaPlayer2 mediaPlayer);
    }

    public interface OnSeekCompleteCallback {
        void onSeekComplete(MediaPlayer2 mediaPlayer);
    }

    public interface OnStateChangedCallback {
        void onStateChanged(MediaPlayer2 mediaPlayer, int oldState, int newState);
    }

    private OnErrorCallback errorCallback;
    private OnCompletionCallback completionCallback;
    private OnProgressCalback progressCallback;
    private OnSeekCompleteCallback seekCompleteCallback;
    private OnStateChangedCallback stateChangedCallback;

    public MediaPlayer2() {
    }

    public void setOnCompletionCallback(OnCompletionCallback callback) {
        completionCallback = callback;
    }

    public void setOnErrorCallback(OnErrorCallback callback) {
        errorCallback = callback;
    }

    public void setOnProgressCallback(OnProgressCalback callback) {
        progressCallback = callback;
    }

    public void setOnSeekCompleteCallback(OnSeekCompleteCallback callback) {
        this.seekCompleteCallback = callback;
    }

    public void setOnStateChangedCallback(OnStateChangedCallback callback) {
        this.stateChangedCallback = callback;
    }

    public abstract void setLooping(boolean loop);

    public abstract boolean isPrepared();

    public abstract boolean isPlaying();

    public abstract void setTargetPlaying(boolean playing);

    /**
     * Defaults for players that do not override these: not completed, not seekable, and a 0x0
     * video size; setPriority above ignores its argument.
     */
    public boolean isCompleted() {
        return false;
    }

    public abstract boolean selectTrack(int trackIndex);

    public void setPriority(int priority) {
    }

    public abstract int getDuration();

    public boolean isSeekable() {
        return false;
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    protected final void notifyCompletion() {
        if (this.completionCallback != null) {
            this.completionCallback.onCompletion(this);
        }
    }

    /**
     * The throwable may be null; the two-argument overload below always passes null.
     */
    protected final void notifyError(int type, int code, @Nullable Throwable throwable) {
        if (this.errorCallback != null) {
            this.errorCallback.onError(this, type, code, throwable);
        }
    }

    protected final void notifyProgress(int currentPosition) {
        if (this.progressCallback != null) {
            this.progressCallback.onProgress(this, currentPosition);
        }
    }

    protected final void notifySeekComplete() {
        if (this.seekCompleteCallback != null) {
            this.seekCompleteCallback.onSeekComplete(this);
        }
    }

    protected final void notifyStateChanged(int oldState, int newState) {
        if (this.stateChangedCallback != null) {
            this.stateChangedCallback.onStateChanged(this, oldState, newState);
        }
    }

    protected final void notifyError(int type, int code) {
        notifyError(type, code, null);
    }

    /**
     * Reports an exception as error type 1 with code 0, with the throwable attached for the
     * listener.
     */
    protected final void notifyException(Throwable throwable) {
        notifyError(1, 0, throwable);
    }
}
