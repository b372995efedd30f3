package com.taobao.taopai.tracking.impl;

import android.os.SystemClock;

import com.taobao.taopai.business.session.SessionClient;
import com.taobao.taopai.tracking.FirstFrameRenderTracker;
import com.taobao.taopai.tracking.Trackers;

/**
 * Sends the time from the session's start to its first rendered frame, once per start.
 */
public class FirstFrameRenderTrackerImpl implements FirstFrameRenderTracker {

    private static final String PAGE = "Module_Taopai";

    private final SessionClient session;

    private long startTime;

    public FirstFrameRenderTrackerImpl(SessionClient session) {
        this.session = session;
    }

    @Override
    public void onStart() {
        startTime = SystemClock.elapsedRealtime();
    }

    /**
     * A stop without a start since the last one sends nothing.
     */
    @Override
    public void onStop() {
        if (0 == startTime) {
            return;
        }
        final long elapsed = SystemClock.elapsedRealtime() - startTime;
        startTime = 0;
        Trackers.trackEvent(PAGE,
                "event", "FirstFrameRender",
                "session", null != session ? session.getId() : null,
                "elapsed", String.valueOf(elapsed));
    }
}
