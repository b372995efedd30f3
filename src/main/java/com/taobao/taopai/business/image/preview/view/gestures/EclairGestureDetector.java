/*
 * Tracks which finger of a multi-touch gesture is active, so the base detector reads coordinates
 * from that finger. onTouchEvent updates the active pointer ID from each action, turns the ID into
 * a pointer index for the current event, and stores that index before handing the event to the
 * base class. The base class then reads coordinates through getActiveX and getActiveY using that
 * index.
 */
package com.taobao.taopai.business.image.preview.view.gestures;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;

import com.taobao.taopai.business.image.preview.view.Compat;

/**
 * Does a number of gesture-detection functions, that require at least API 5.
 */
@TargetApi(5)
public class EclairGestureDetector extends CupcakeGestureDetector {

    private static final int INVALID_POINTER_ID = -1;

    /**
     * Pointer ID, not index, of the finger being followed. It is reset to INVALID_POINTER_ID on up
     * or cancel.
     */
    private int mActivePointerId = INVALID_POINTER_ID;
    /**
     * Index of the active pointer within the latest event. It is -1 when findPointerIndex cannot
     * find the ID in that event.
     */
    private int pointerIndex = 0;

    public EclairGestureDetector(final Context context) {
        super(context);
    }

    @Override
    float getActiveX(final MotionEvent ev) {
        // An index the event does not hold makes getX throw, so the read falls back to the first
        // pointer's X.
        try {
            return ev.getX(pointerIndex);
        } catch (Exception e) {
            return ev.getX();
        }
    }

    @Override
    float getActiveY(final MotionEvent ev) {
        try {
            return ev.getY(pointerIndex);
        } catch (Exception e) {
            return ev.getY();
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            mActivePointerId = ev.getPointerId(0);
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            mActivePointerId = INVALID_POINTER_ID;
            break;
        case MotionEvent.ACTION_POINTER_UP:
            // This local shadows the pointerIndex field and holds the index of the finger that
            // lifted.
            final int pointerIndex = Compat.getPointerIndex(ev.getAction());
            final int pointerId = ev.getPointerId(pointerIndex);
            if (pointerId == mActivePointerId) {
                // This was our active pointer going up. Choose a new
                // active pointer and adjust accordingly.
                final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                mActivePointerId = ev.getPointerId(newPointerIndex);
                mLastTouchX = ev.getX(newPointerIndex);
                mLastTouchY = ev.getY(newPointerIndex);
            }
            break;
        }
        // With no active pointer, ID 0 is looked up instead.
        int finalIndex = mActivePointerId == INVALID_POINTER_ID ? 0
                : mActivePointerId;
        pointerIndex = ev.findPointerIndex(finalIndex);
        return super.onTouchEvent(ev);
    }
}
