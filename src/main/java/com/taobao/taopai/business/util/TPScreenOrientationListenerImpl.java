/*
 * Rounds each sensor reading to the nearest quarter turn and forwards it only when that step
 * differs from the last one sent. The stored orientation starts at -1, so the first known reading
 * is always reported.
 */
package com.taobao.taopai.business.util;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Reports how the device is held, in steps of 90 degrees (0, 90, 180, 270), each time the step
 * changes.
 */
public class TPScreenOrientationListenerImpl extends OrientationEventListener {

    public interface OrientationCustomListener {
        void onOrientationChanged(int orientation);
    }

    private final OrientationCustomListener listener;

    private int orientation = -1;

    public TPScreenOrientationListenerImpl(Context context, OrientationCustomListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void onOrientationChanged(int degrees) {
        if (degrees == ORIENTATION_UNKNOWN) {
            return;
        }
        // For example, 44 gives 0, 46 gives 90, and 316 gives 360, which % 360 folds to 0.
        int step = ((degrees + 45) / 90 * 90) % 360;
        if (step != orientation) {
            orientation = step;
            listener.onOrientationChanged(step);
        }
    }
}
