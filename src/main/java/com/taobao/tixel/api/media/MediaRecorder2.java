/*
 * Base recorder that keeps four optional listener callbacks and lets subclasses fire them through
 * protected dispatch methods. Each dispatch does nothing when its callback is unset, so subclasses
 * can call them at any time. The state-changed callback is the one dispatchEvent fires, with a
 * null payload, while subclasses report the state itself through getState using the STATE
 * constants.
 */
package com.taobao.tixel.api.media;

import java.io.Closeable;

public abstract class MediaRecorder2 implements Closeable {
    /**
     * states reported by {@link #getState()}
     */
    public static final int STATE_STOPPED = 0;
    /**
     * STARTING and STOPPING are transitional states; the numeric values do not follow lifecycle
     * order.
     */
    public static final int STATE_STARTED = 1;
    public static final int STATE_STOPPING = 2;
    public static final int STATE_STARTING = 3;

    private OnProgressCallback progressCallback;
    private OnCompletionCallback completionCallback;
    private OnErrorCallback errorCallback;
    private OnEventCallback<MediaRecorder2,Void> eventCallback;

    /**
     * final, so every subclass signals state changes the same way; the Void payload is always
     * null.
     */
    protected final void dispatchEvent() {
        if (null != eventCallback) {
            eventCallback.onEvent(this, null);
        }
    }

    protected void dispatchCompletion() {
        if (null != completionCallback) {
            completionCallback.onCompletion(this);
        }
    }

    public void setOnCompletionCallback(OnCompletionCallback callback) {
        this.completionCallback = callback;
    }

    public void setOnErrorCallback(OnErrorCallback callback) {
        this.errorCallback = callback;
    }

    public void setOnProgressCallback(OnProgressCallback callback) {
        this.progressCallback = callback;
    }

    /**
     * what is a subclass-chosen code passed through unchanged alongside the cause.
     */
    protected void dispatchError(int what, Throwable e) {
        if (null != errorCallback) {
            errorCallback.onError(this, what, e);
        }
    }

    protected void dispatchProgress(int position) {
        if (null != progressCallback) {
            progressCallback.onProgress(this, position);
        }
    }

    public abstract int getState();

    /**
     * Replaces any earlier callback; passing null stops state notifications.
     */
    public void setOnStateChangedCallback(OnEventCallback<MediaRecorder2,Void> callback) {
        this.eventCallback = callback;
    }

    @Override
    public abstract void close();

    public interface OnProgressCallback{
        void onProgress(MediaRecorder2 recorder, int position);
    }

    public interface OnCompletionCallback{
        void onCompletion(MediaRecorder2 recorder);
    }

    public interface OnErrorCallback{
        void onError(MediaRecorder2 recorder, int what, Throwable throwable);
    }
}
