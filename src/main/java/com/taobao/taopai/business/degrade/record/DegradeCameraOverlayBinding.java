/*
 * Turns taps on the camera overlay into tap-to-focus. A touch down records its position, and a
 * touch up within the tap slop shows a focus indicator centered on the tap, clamped inside the
 * overlay. It also asks the camera to focus at the tap in 0..1 coordinates. The camera's focus
 * callback hides the indicator and clears the focusing flag, and taps are ignored until then.
 */
package com.taobao.taopai.business.degrade.record;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.degrade.camera.CameraView;
import com.taobao.taopai.business.degrade.camera.CameraViewImpl;

public class DegradeCameraOverlayBinding implements View.OnTouchListener,CameraViewImpl.FocusCallback{

    /**
     * Largest down-to-up movement, in the overlay's pixel units, that still counts as a tap rather
     * than a drag.
     */
    private final static float TAP_SLOP_DISTANCE = 50.0f;

    private final View rootView;

    private final View focusView;

    private final Animation focusAnimation;

    private final CameraView cameraView;

    /**
     * True from showFocusAt until hideFocusView, and taps are ignored while it is set.
     */
    private boolean focusing;

    private float downX, downY;

    public DegradeCameraOverlayBinding(View view, CameraView cameraView){
        this.rootView = view;
        this.cameraView = cameraView;
        this.focusView = rootView.findViewById(R.id.img_focus);
        this.focusAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.taopai_recorder_autofocus);

        // Installing the listener here means that constructing the binding is what enables
        // tap-to-focus.
        rootView.setOnTouchListener(this);
    }

    private float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
    }

    private void focusAt(float x, float y) {
        // Divides by the overlay size, e.g. a tap at x=540 on a 1080-wide overlay gives 0.5.
        float normalizedX = x / rootView.getWidth();
        float normalizedY = y / rootView.getHeight();
        // Passing this as the callback makes onAutoFocus hide the indicator when focusing ends.
        cameraView.autoFocus(normalizedX, normalizedY, 1.0f, this);
    }

    final void hideFocusView() {
        focusView.setVisibility(View.INVISIBLE);
        focusing = false;
    }

    public void showFocusAt(int center_x, int center_y) {
        if (focusView == null) {
            return;
        }
        focusing = true;
        final int parentWidth = rootView.getWidth();
        final int parentHeight = rootView.getHeight();
        final int focusWidth = focusView.getWidth();
        final int focusHeight = focusView.getHeight();
        int left = center_x - (focusWidth / 2);
        int top = center_y - (focusHeight / 2);
        int right = center_x + (focusWidth / 2);
        int bottom = center_y + (focusHeight / 2);
        // Shifts the box instead of shrinking it. E.g. with a 1080-wide parent and a 200-wide
        // indicator, a tap at x=50 gives left -50, clamped to 0..200, and a tap at x=1050 gives
        // right 1150, clamped to 880..1080.
        if (left < 0) {
            left = 0;
            right = focusWidth;
        }
        if (right > parentWidth) {
            right = parentWidth;
            left = parentWidth - focusWidth;
        }
        if (top < 0) {
            top = 0;
            bottom = focusHeight;
        }
        if (bottom > parentHeight) {
            bottom = parentHeight;
            top = parentHeight - focusHeight;
        }
        focusView.layout(left, top, right, bottom);
        focusView.setVisibility(View.VISIBLE);
        focusView.startAnimation(focusAnimation);
    }

    @Override
    public void onAutoFocus(boolean success) {
        // Posting to focusView runs the hide on the UI thread whatever thread delivers the
        // callback; success is not checked, so the indicator hides either way.
        focusView.post(new Runnable() {
            @Override
            public void run() {
                hideFocusView();
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The mask drops the pointer-index bits so multi-touch events compare equal to the plain
        // actions.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;

            case MotionEvent.ACTION_UP:
                if (!focusing && distance(downX, downY, event.getX(), event.getY()) <= TAP_SLOP_DISTANCE) {
                    showFocusAt((int) event.getX(), (int) event.getY());
                    focusAt(event.getX(), event.getY());
                }
                break;

            default:
                break;
        }
        // Consuming every event, including the down, is what keeps the matching up event coming to
        // this listener.
        return true;
    }
}
