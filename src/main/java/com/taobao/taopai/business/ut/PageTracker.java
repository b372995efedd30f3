package com.taobao.taopai.business.ut;

import com.alibaba.mtl.appmonitor.AppMonitor;
import com.taobao.taopai.tracking.Trackers;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.UTTracker;

import java.util.concurrent.Callable;

/**
 * UT hits of one page, tagged with the page's spm.
 */
public class PageTracker {

    protected final String page;
    protected final String spm;
    protected final UTTracker utTracker = UTAnalytics.getInstance().getDefaultTracker();

    public PageTracker(String page, String spm) {
        this.page = page;
        this.spm = spm;
    }

    protected UTHitBuilders.UTHitBuilder buildPageHit(String name) {
        return new UTHitBuilders.UTCustomHitBuilder(name)
                .setEventPage(page)
                .setProperty("spm-cnt", spm);
    }

    protected UTHitBuilders.UTHitBuilder buildButtonHit(String name) {
        return new UTHitBuilders.UTControlHitBuilder(page, name)
                .setProperty("spm-cnt", spm);
    }

    protected void send(UTHitBuilders.UTHitBuilder builder) {
        utTracker.send(builder.build());
    }

    protected void sendButtonClick(String name) {
        send(buildButtonHit(name));
    }

    protected void sendPageEvent(String name) {
        send(buildPageHit(name));
    }

    /**
     * A page event that ends what the page was doing (a completed playback, an upload).
     */
    protected void sendPageEndEvent(String name) {
        send(buildPageHit(name).setProperty("end", "1"));
    }

    /**
     * Starts timing the named step of this page (AppMonitor stat "duration").
     */
    protected void markUploadStarted(String step) {
        AppMonitor.Stat.begin(page, step, "duration");
    }

    /**
     * The named step ended well: its time and its success go to AppMonitor.
     */
    protected void markUploaded(String step) {
        AppMonitor.Stat.end(page, step, "duration");
        AppMonitor.Alarm.commitSuccess(page, step);
    }

    /**
     * The named step failed with this error.
     */
    protected void logError(String step, Throwable error) {
        AppMonitor.Alarm.commitFail(page, step, error.getClass().getName(), String.valueOf(error.getMessage()));
    }

    protected void reportError(Throwable error) {
        Trackers.TRACKER.reportThrowable(error);
    }

    public void trackError(Throwable error) {
        reportError(error);
    }

    protected void sendErrorEvent(String code, Throwable throwable, Callable<String> detail) {
        Trackers.reportLazy(code, page, throwable, detail);
    }
}
