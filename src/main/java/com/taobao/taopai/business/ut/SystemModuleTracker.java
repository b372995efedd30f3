package com.taobao.taopai.business.ut;

import android.view.MotionEvent;

/**
 * UT events about how the system delivers input to the media module's views.
 */
public class SystemModuleTracker extends ModuleTracker {

    public static final SystemModuleTracker TRACKER = new SystemModuleTracker();

    /**
     * A touch event that arrived with fewer pointers than its action implies.
     */
    public void trackTouchEvent(MotionEvent event) {
        send(createHit("TouchEvent")
                .setProperty("action", String.valueOf(event.getActionMasked()))
                .setProperty("pointerCount", String.valueOf(event.getPointerCount())));
    }

    /**
     * A visible list position whose view holder could not be found.
     */
    public void trackViewHolderNotFound(int position) {
        send(createHit("ViewHolderNotFound")
                .setProperty("position", String.valueOf(position)));
    }
}
