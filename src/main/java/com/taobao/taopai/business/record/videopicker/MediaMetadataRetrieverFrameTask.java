package com.taobao.taopai.business.record.videopicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import com.taobao.tixel.logging.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MediaMetadataRetrieverFrameTask extends AsyncTask<String, Bitmap, Boolean> {
    public static final String TAG = "MediaMetadataRetrieverFrameTask";

    WeakReference<Context> mContext;
    private String mVideoPath;
    private long mStartTime;
    private long mEndTime;
    private int frameCount;

    long time;
    MediaMetadataRetriever retriever;
    int index = 0;
    private final ConcurrentLinkedQueue<Integer> pendingIndices = new ConcurrentLinkedQueue<>();
    private TPMediaFrame.IListener listener;
    private int frameSize;
    long interval;

    public MediaMetadataRetrieverFrameTask(Context context, String videoPath, long mStartTime, long mEndTime,
                                           int frameCount, int frameSize, TPMediaFrame.IListener listener) {
        mContext = new WeakReference<>(context);
        this.mVideoPath = videoPath;
        this.mStartTime = mStartTime;
        this.mEndTime = mEndTime;
        this.frameCount = frameCount;
        this.listener = listener;
        this.frameSize = frameSize;
        // The span is split into frameCount + 1 gaps, so sampling stops one gap before the end.
        // For example, 0 to 8000 ms with 7 frames gives an interval of 1000 and frames at 0, 1000
        // and so on up to 6000.
        interval = (this.mEndTime - this.mStartTime) / (this.frameCount + 1);
        time = this.mStartTime;
        retriever = new MediaMetadataRetriever();
    }

    /**
     * 裁剪为以短边为边长的正方形，并缩放到指定大小
     */
    private Bitmap scaleBitmap(Bitmap origin, int newHeight) {
        if (origin == null || newHeight <= 0) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        float scale;
        int cropWidth;
        if (width > height) {
            scale = (float) newHeight / height;
            cropWidth = height;
        } else {
            scale = (float) newHeight / width;
            height = width;
            cropWidth = width;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // 得到新的图片
        return Bitmap.createBitmap(origin, 0, 0, cropWidth, height, matrix, true);
    }

    @Override
    protected Boolean doInBackground(String... string) {
        long posTime = this.mStartTime;
        for (int i = 0; i < frameCount; i++) {
            Bitmap bitmap = null;
            try {
                retriever.setDataSource(this.mVideoPath);
                bitmap = retriever.getFrameAtTime(posTime * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                index = i;
                Bitmap scaled = scaleBitmap(bitmap, frameSize);
                pendingIndices.offer(i);
                publishProgress(scaled);
            } catch (Exception ex) {
                Log.warnWithThrowable(TAG, ex, "");
            } catch (OutOfMemoryError e) {
                Log.warnWithThrowable(TAG, e, "");
            } finally {
                // The unscaled frame is recycled whether scaling and publishing succeeded or not.
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            posTime += interval;
        }
        try { retriever.release(); } catch (Exception e) { Log.warnWithThrowable(TAG, e, ""); }
        return true;
    }

    @Override
    protected void onProgressUpdate(Bitmap... values) {
        dispatchFrames(values);
    }

    protected void dispatchFrames(Bitmap... progress) {
        super.onProgressUpdate(progress);
        Integer queued = pendingIndices.poll();
        if (listener != null) {
            // This can be null when no frame was decoded, because scaleBitmap returns null for a
            // null input.
            listener.onSuccess(queued != null ? queued : index, progress[0]);
        }
    }
}
