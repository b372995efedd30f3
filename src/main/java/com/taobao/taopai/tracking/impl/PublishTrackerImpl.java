/*
 * Reports a session's three publishing stages (video upload, image upload, publish) as UT custom
 * hits on one page, each tagged with the session id. A begin method stamps its stage's start with
 * elapsedRealtime and sends a hit with no elapsed time. The matching failed or success method then
 * sends the time since that stamp. The stamps are plain fields, so a second begin restarts its
 * stage's clock, and a result reported before any begin carries no elapsed property.
 */
package com.taobao.taopai.tracking.impl;

import android.os.SystemClock;

import com.taobao.taopai.business.session.SessionClient;
import com.taobao.taopai.tracking.PublishTracker;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

/**
 * Sends each publishing stage of a session to UT, with the time the stage took.
 */
public class PublishTrackerImpl implements PublishTracker {

    private static final String PAGE = "Module_Taopai";

    private final String sessionId;

    /**
     * Start stamps in elapsedRealtime milliseconds; 0 means the stage has not begun, and send then
     * leaves out the elapsed time.
     */
    private long videoBegin;
    private long imageBegin;
    private long publishBegin;

    public PublishTrackerImpl(SessionClient session) {
        this.sessionId = session != null ? session.getId() : null;
    }

    private void send(String event, long begin, String key, String value) {
        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder(event);
        builder.setEventPage(PAGE);
        builder.setProperty("session", sessionId);
        // Only a stamped stage gets elapsed, e.g. begun at 5000 and ended at 7300 gives "2300".
        if (begin > 0) {
            builder.setProperty("elapsed", String.valueOf(SystemClock.elapsedRealtime() - begin));
        }
        if (key != null) {
            builder.setProperty(key, value);
        }
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }

    @Override
    public void uploadVideoBegin(String path) {
        videoBegin = SystemClock.elapsedRealtime();
        send("UploadVideoBegin", 0, "path", path);
    }

    @Override
    public void uploadVideoFailed(Throwable error) {
        send("UploadVideoFailed", videoBegin, "error", String.valueOf(error));
    }

    @Override
    public void uploadVideoSuccess(String path, String url, String fileId) {
        // Of the three results only the file id is sent; path and url are not reported.
        send("UploadVideoSuccess", videoBegin, "fileId", fileId);
    }

    @Override
    public void uploadImageBegin(String path) {
        imageBegin = SystemClock.elapsedRealtime();
        send("UploadImageBegin", 0, "path", path);
    }

    @Override
    public void uploadImageFailed(Throwable error) {
        send("UploadImageFailed", imageBegin, "error", String.valueOf(error));
    }

    @Override
    public void uploadImageSuccess(String path, String url) {
        send("UploadImageSuccess", imageBegin, "url", url);
    }

    @Override
    public void publishBegin() {
        publishBegin = SystemClock.elapsedRealtime();
        send("PublishBegin", 0, null, null);
    }

    @Override
    public void publishFailed(Throwable error) {
        send("PublishFailed", publishBegin, "error", String.valueOf(error));
    }

    @Override
    public void publishSuccess(String videoId) {
        send("PublishSuccess", publishBegin, "videoId", videoId);
    }
}
