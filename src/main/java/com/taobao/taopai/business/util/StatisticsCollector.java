/*
 * Counts frames and detections between start() and stop(), summing their wall times, and each stop
 * logs one event with the totals, then zeroes the counters. Begin callbacks stamp a time whether
 * or not the collector is running, while end callbacks add only while it runs. A frame begun
 * before start() therefore still counts if it ends after it. The video info set by setVideoInfo is
 * kept across stops.
 */
package com.taobao.taopai.business.util;

import android.os.SystemClock;

import com.taobao.taopai.tracking.CompositorStatistics;
import com.taobao.taopai.tracking.Trackers;
import com.taobao.tixel.vision.AbstractVisionWorker;

/**
 * Render and face-detection statistics of one session, counted while the session is resumed and
 * logged under the mission id each time it pauses.
 */
public class StatisticsCollector implements CompositorStatistics, AbstractVisionWorker.StatisticsCallback {

    private final String missionId;

    private boolean running;
    private long frameBeginTime;
    private long frameTimeTotal;
    private int frameCount;
    private long detectBeginTime;
    private long detectTimeTotal;
    private int detectCount;
    private int videoWidth;
    private int videoHeight;
    private int videoRotation;

    public StatisticsCollector(String missionId) {
        this.missionId = missionId;
    }

    public void start() {
        running = true;
    }

    /**
     * A second stop, or a stop before start, returns at once and resets nothing; when both counts
     * are zero, no event is logged.
     */
    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        if (frameCount > 0 || detectCount > 0) {
            Trackers.TRACKER.logEvent("session_statistics", "mission=" + missionId
                    + ",frames=" + frameCount + ",frameTime=" + frameTimeTotal
                    + ",detects=" + detectCount + ",detectTime=" + detectTimeTotal
                    + ",video=" + videoWidth + "x" + videoHeight + "@" + videoRotation);
        }
        // The video fields are not cleared, so a later session logs the same size unless
        // setVideoInfo runs again.
        frameCount = 0;
        frameTimeTotal = 0;
        detectCount = 0;
        detectTimeTotal = 0;
    }

    public void setVideoInfo(int videoWidth, int videoHeight, int videoRotation) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.videoRotation = videoRotation;
    }

    @Override
    public void onBeginFrame() {
        frameBeginTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onRenderProgress(int phase) {
    }

    @Override
    public void onEndFrame() {
        if (running) {
            // elapsedRealtime is in ms and monotonic: a frame begun at 1000 and ended at 1016 adds
            // 16.
            frameTimeTotal += SystemClock.elapsedRealtime() - frameBeginTime;
            frameCount++;
        }
    }

    @Override
    public void onDetectBegin(long pts) {
        detectBeginTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onDetectEnd(long pts) {
        if (running) {
            detectTimeTotal += SystemClock.elapsedRealtime() - detectBeginTime;
            detectCount++;
        }
    }
}
