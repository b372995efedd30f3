package com.taobao.taopai.business.record.videopicker;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.taobao.tixel.android.media.DefaultDataLocator;

import io.reactivex.functions.Cancellable;

/**
 * Extracts the frames of a video at the given times, in microseconds, on a background task; each
 * frame reaches the listener on the main thread with its index.
 */
public class TPMediaFrame implements Cancellable {

    public interface IListener {
        void onSuccess(int index, Bitmap bitmap);
    }

    private final MediaCodecFrameTask task;

    public TPMediaFrame(DefaultDataLocator locator, long[] times, int imageSize, IListener listener) {
        this.task = new MediaCodecFrameTask(locator, times, imageSize, listener);
    }

    public void start() {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void cancel() {
        task.cancel(true);
    }
}
