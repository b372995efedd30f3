/*
 * Turns one-finger MOVE events into drags. After a DOWN, moves are ignored until the distance from
 * the down point reaches the system touch slop. From then until UP or CANCEL, each move reports
 * its offset from the previous reported position. The listener receives these deltas through
 * onDrag.
 */
package com.taobao.taopai.business.image.preview.view.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * One-finger drag detection: reports each move past the touch slop as a drag.
 */
public class CupcakeGestureDetector {

    public interface OnGestureListener {
        void onDrag(float dx, float dy);
    }

    protected OnGestureListener mListener;
    /**
     * The DOWN point, or the position of the last reported drag. It is not updated by moves below
     * the slop.
     */
    float mLastTouchX;
    float mLastTouchY;
    /**
     * The scaled touch slop of the system configuration, in pixels.
     */
    final float mTouchSlop;
    private boolean mIsDragging;

    public CupcakeGestureDetector(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnGestureListener(OnGestureListener listener) {
        mListener = listener;
    }

    /**
     * Package-private, so a subclass can read a different pointer's coordinates.
     */
    float getActiveX(MotionEvent ev) {
        return ev.getX();
    }

    float getActiveY(MotionEvent ev) {
        return ev.getY();
    }

    public boolean isDragging() {
        return mIsDragging;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchX = getActiveX(ev);
                mLastTouchY = getActiveY(ev);
                mIsDragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                final float x = getActiveX(ev);
                final float y = getActiveY(ev);
                final float dx = x - mLastTouchX;
                final float dy = y - mLastTouchY;
                if (!mIsDragging) {
                    // The first drag includes the distance covered while under the slop. For
                    // example, with a slop of 8, a move to (6,0) reports nothing, and a move to
                    // (9,0) reports onDrag(9,0).
                    mIsDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
                }
                if (mIsDragging) {
                    if (mListener != null) {
                        mListener.onDrag(dx, dy);
                    }
                    // Updated only while dragging, so moves below the slop are measured from the
                    // DOWN point.
                    mLastTouchX = x;
                    mLastTouchY = y;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The drag ends here, and the next gesture has to pass the slop again.
                mIsDragging = false;
                break;
            default:
                break;
        }
        return true;
    }
}
