/*
 * Reports each kind of content a compositor adds, and its beauty and shape updates, to UT as a
 * custom event on the Module_Taopai page tagged with the session id. Each of the seven callbacks
 * owns one bit of sent, so an event goes out only the first time; later calls on the same instance
 * are dropped.
 */
package com.taobao.taopai.tracking.impl;

import com.taobao.taopai.business.session.SessionClient;
import com.taobao.taopai.tracking.CompositorTracker;
import com.taobao.taopai.tracking.Tracker;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

/**
 * Sends to UT, once per kind and compositor, what a session's compositor has put on the stage.
 * It is a Tracker too, so the compositor's own reports pass through it.
 */
public class CompositorTrackerImpl extends Tracker implements CompositorTracker {

    private static final String PAGE = "Module_Taopai";

    private final String sessionId;

    /**
     * Bits of events already sent: 1 sticker, 2 filter, 4 caption, 8 effect, 16 editable material,
     * 32 beauty, 64 shape.
     */
    private int sent;

    public CompositorTrackerImpl(SessionClient session) {
        this.sessionId = session != null ? session.getId() : null;
    }

    private void sendOnce(int bit, String event) {
        if ((sent & bit) != 0) {
            return;
        }
        // The bit is set before sending, so a send that throws still counts the event as done.
        sent |= bit;
        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder(event);
        builder.setEventPage(PAGE);
        builder.setProperty("session", sessionId);
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }

    @Override
    public void onAddSticker() {
        sendOnce(1, "CompositorAddSticker");
    }

    @Override
    public void onAddFilter() {
        sendOnce(2, "CompositorAddFilter");
    }

    @Override
    public void onAddCaption() {
        sendOnce(4, "CompositorAddCaption");
    }

    @Override
    public void onAddEffectTrack() {
        sendOnce(8, "CompositorAddEffect");
    }

    @Override
    public void onAddEditableMaterialTrack() {
        sendOnce(16, "CompositorAddEditableMaterial");
    }

    @Override
    public void updateBeautyData() {
        sendOnce(32, "CompositorBeauty");
    }

    @Override
    public void updateShapeData() {
        sendOnce(64, "CompositorShape");
    }
}
