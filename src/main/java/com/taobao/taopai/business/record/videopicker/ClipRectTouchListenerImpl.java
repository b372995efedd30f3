/*
 * Turns a two-finger pinch on a view into scale factors for an IScaleListener. onTouch tracks
 * whether a pinch is active and keeps the last finger spacing as a baseline. A move that changes
 * the spacing by more than the threshold reports the ratio and resets the baseline. onTouch always
 * returns false, so the events are not consumed here.
 */
package com.taobao.taopai.business.record.videopicker;

import android.view.MotionEvent;
import android.view.View;

import com.taobao.taopai.business.ut.SystemModuleTracker;

public class ClipRectTouchListenerImpl implements View.OnTouchListener
{

    /**
     * A move must change the finger spacing by more than this many pixels, in either direction,
     * before a zoom is reported.
     */
    private static final float ZOOM_THRESHOLD = 3;
    private static final int MIN_POINTERS = 2;
    private IScaleListener listener;

    boolean zooming = false;
    /**
     * Baseline for the next ratio: the spacing at the second finger's touch-down or at the last
     * reported zoom.
     */
    float lastSpacing = 0;

    public ClipRectTouchListenerImpl(IScaleListener listener) {
        this.listener = listener;
    }

    /**
     * Straight-line distance between pointers 0 and 1, so at least two pointers must be down.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void zoom(float v) {
        if (listener != null) {
            listener.zoom(v);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the pinch, even if two or more fingers remain down; a
                // new pinch starts only on the next pointer-down.
                zooming = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= MIN_POINTERS) {
                    zooming = true;
                    lastSpacing = spacing(event);
                } else {
                    zooming = false;
                    // A pointer-down with fewer than two pointers is passed to the tracker instead
                    // of starting a pinch.
                    SystemModuleTracker.TRACKER.trackTouchEvent(event);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() < MIN_POINTERS) {
                    zooming = false;
                }
                // Only handle multi-pointer zoom.
                if (zooming) {
                    float currentSpacing = spacing(event);
                    // With lastSpacing 200, a move to 210 reports zoom(1.05) and makes 210 the new
                    // baseline; a move to 202 reports nothing.
                    if (currentSpacing > lastSpacing + ZOOM_THRESHOLD) {
                        zoom(currentSpacing / lastSpacing);
                        lastSpacing = currentSpacing;
                    }
                    if (currentSpacing < lastSpacing - ZOOM_THRESHOLD) {
                        zoom(currentSpacing / lastSpacing);
                        lastSpacing = currentSpacing;
                    }

                }
                break;
            case MotionEvent.ACTION_CANCEL:
                zooming = false;
                break;
        }
        return false;
    }

    public interface IScaleListener
    {
        void zoom(float scale);
    }

}
