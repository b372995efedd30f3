/*
 * Measures face-detection time over windows of about one second and gives the totals to one-shot
 * listeners, while forwarding each detection callback to a delegate. addListener arms a 1500 ms
 * timeout on a Handler. The first onDetectBegin after that cancels the timeout and opens a window.
 * Each onDetectEnd adds the elapsed time and counts one detection. The first onDetectBegin at
 * least 1000 ms into the window reports and resets. If no detection begins before the timeout
 * fires, every listener gets an empty FaceCollectorInfo and the list is cleared.
 */
package com.taobao.taopai.business.session;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.taobao.tixel.logging.Log;
import com.taobao.tixel.vision.AbstractVisionWorker;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class FaceDetectCollector implements Handler.Callback, AbstractVisionWorker.StatisticsCallback {

    private static final String TAG = "FaceDetectCollector";

    private boolean collecting;
    private long detectTime;
    private int faceCount;
    private long windowStart;
    private long windowMillis = 1000;
    private long detectStart;

    /**
     * Message code for the no-detection timeout posted by addListener and handled by
     * handleMessage.
     */
    public static final int FACE_DETECT_TIMEOUT_WHAT = 110;
    public static final long FACE_DETECT_TIMEOUT = 1500;

    private AtomicBoolean hasListeners = new AtomicBoolean(false);
    private List<OnFaceCollectorListener> listeners = new CopyOnWriteArrayList<>();
    private final AbstractVisionWorker.StatisticsCallback delegate;

    private static long now() {
        return SystemClock.uptimeMillis();
    }

    /**
     * Reporting happens before the totals are zeroed, because reportWindow reads detectTime and
     * faceCount.
     */
    private void checkWindow(long now) {
        long deltaTime = now - windowStart;
        if (deltaTime >= windowMillis) {
            // report
            reportWindow(deltaTime);

            collecting = false;
            detectTime = 0;
            faceCount = 0;
        }
    }

    private void reportWindow(long time) {
        double t = time / 1000D;
        // videoFrameRate carries the summed detection milliseconds and videoWidth the number of
        // completed detections; they become FaceCollectorInfo.detectTime and count.
        double videoFrameRate = detectTime;
        int videoWidth = faceCount;

        hasListeners.set(false);

        FaceCollectorInfo faceCollectorInfo = new FaceCollectorInfo(videoFrameRate, videoWidth);
        for (OnFaceCollectorListener listener : listeners) {
            listener.onCollectorComplete(faceCollectorInfo);
            // Removing during the loop is allowed because CopyOnWriteArrayList iterates over a
            // snapshot.
            listeners.remove(listener);
        }

        Log.d(TAG, "time = " + videoFrameRate + "   count = " + videoWidth);
    }

    private Handler mHandler;

    public FaceDetectCollector(AbstractVisionWorker.StatisticsCallback delegate) {
        // Handler(Callback) binds to the constructing thread's looper, so this must be built on a
        // thread that has one, and timeouts are delivered there.
        this.mHandler = new Handler(this);
        this.delegate = delegate;
    }

    public void addListener(OnFaceCollectorListener listener) {
        hasListeners.set(true);
        listeners.add(listener);
        // Only one timeout is pending at a time; later listeners share the first deadline rather
        // than extending it.
        if (!mHandler.hasMessages(FACE_DETECT_TIMEOUT_WHAT)) {
            mHandler.sendEmptyMessageDelayed(FACE_DETECT_TIMEOUT_WHAT, FACE_DETECT_TIMEOUT);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case FACE_DETECT_TIMEOUT_WHAT:
                hasListeners.set(false);
                for (FaceDetectCollector.OnFaceCollectorListener listener : listeners) {
                    listener.onCollectorComplete(new FaceCollectorInfo());
                }
                listeners.clear();
                break;
        }
        return false;
    }

    private AtomicBoolean inFrame = new AtomicBoolean(false);

    @Override

    public void onDetectBegin(long frameIndex) {
        delegate.onDetectBegin(frameIndex);
        if (!hasListeners.get()) {
            inFrame.set(false);
            return;
        }

        inFrame.set(true);

        // Once detection starts, the timeout is cancelled, and listeners are served only by a
        // window report from checkWindow.
        mHandler.removeMessages(FACE_DETECT_TIMEOUT_WHAT);
        long now = now();

        if (!collecting) {
            collecting = true;
            windowStart = now;
        }
        detectStart = now;
        checkWindow(now);
    }

    @Override
    public void onDetectEnd(long size) {
        delegate.onDetectEnd(size);
        if (!hasListeners.get() || !inFrame.get()) {
            return;
        }

        long now = now();
        long time = detectStart;

        ++faceCount;
        // Example: a detection that begins at 100 and ends at 130 adds 30 ms and one count.
        detectTime += now - time;
    }


    public interface OnFaceCollectorListener {
        void onCollectorComplete(FaceCollectorInfo compositorInfo);
    }

    public static class FaceCollectorInfo {
        /**
         * Summed detection milliseconds over the window. Both fields stay zero when built by the
         * no-argument constructor on timeout.
         */
        public double detectTime;
        public int count;

        public FaceCollectorInfo() {
        }

        public FaceCollectorInfo(double detectTime, int count) {
            this.detectTime = detectTime;
            this.count = count;
        }
    }
}
