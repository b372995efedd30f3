/*
 * Turns touches on the camera preview into camera actions and overlay callbacks. Each unlocked
 * event goes to the velocity tracker and the optional ICameraOverlayListener, and is then
 * classified. A second finger starts pinch mode, where each move zooms the camera one step. A
 * one-finger horizontal drag past 30% of the screen width asks the listener for one filter change
 * per gesture. A short tap shows the focus indicator and starts autofocus there. The indicator
 * stays up until onAutoFocus hides it, and taps are ignored while it shows.
 */
package com.taobao.taopai.business.record;

import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.common.BaseActivity;
import com.taobao.taopai.logging.Log;
import com.taobao.tixel.api.android.camera.CameraClient;

public class CameraOverlayBinding implements View.OnTouchListener, CameraClient.AutoFocusCallback {
    /**
     * Largest distance in pixels between press and release for the release to count as a tap; a
     * lift 40 px from the press focuses, one 60 px away does not.
     */
    private final static float CLICK_SLOP = 50;

    private static final String TAG = "CameraOverlayBinding";
    private final View previewView;
    private final View focusView;

    private final CameraClient cameraClient;
    private final Animation focusAnimation;


    private ICameraOverlayListener overlayListener;



    /**
     * True from showFocusAt until onAutoFocus runs; while set, a tap does not start another focus.
     */
    private boolean focusShowing;
    private boolean touchLocked = false;

    public interface ICameraOverlayListener {
        void onTouch(MotionEvent motionEvent);

        void updateFilter(int direction);
    }


    /**
     * Set when a second finger goes down and cleared on the next first-finger down or release;
     * while true, moves zoom instead of swiping.
     */
    boolean zooming = false;
    float lastSpacing = 0;
    protected float moveSpeed;
    protected float mLastX;
    protected float downX, downY;
    /**
     * filterUpdated limits the filter change to one per gesture; all three flags are reset on each
     * first-finger down.
     */
    protected boolean swipingLeft, swipingRight, filterUpdated;
    VelocityTracker velocityTracker = VelocityTracker.obtain();
    protected DisplayMetrics mDisplayMetrics;
    private float swipeRatio;


    /**
     * Registers itself as the root's touch listener, so every touch on the preview goes through
     * onTouch. The screen size is read once, from the display's real metrics, and later serves as
     * the width that swipes are measured against.
     */
    public CameraOverlayBinding(BaseActivity activity, View root, CameraClient bindingClient) {

        swipingLeft = false;
        swipingRight = false;
        filterUpdated = false;

        cameraClient = bindingClient;
        previewView = root;
        previewView.setOnTouchListener(this);

        focusView = root.findViewById(R.id.img_focus);
        focusAnimation = AnimationUtils.loadAnimation(
            root.getContext(), R.anim.taopai_recorder_autofocus
        );
        mDisplayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(mDisplayMetrics);
    }

    private float distance(float x1, float y1, float x2, float y2) {
        float dis = (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
        Log.e(TAG, "distance = " + dis);
        return dis;
    }

    /**
     * Converts view pixels to fractions of the preview size before asking the camera to focus; a
     * tap at (540, 960) on a 1080 x 1920 preview becomes (0.5, 0.5). The result comes back through
     * onAutoFocus on this object.
     */
    private void autoFocusAt(float x, float y) {
        if (!cameraClient.isAutoFocusActive()) {
            return;
        }
        final int width = previewView.getWidth();
        final int height = previewView.getHeight();
        final float u = x;
        final float v = y;
        cameraClient.autoFocus(u / width, v / height, 1.f, this);
    }

    /**
     * Distance between the first two pointers, so the event must carry at least two pointers.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public void autoFocusCenter() {
        if (!cameraClient.isAutoFocusActive()) {
            return;
        }
        final int width = previewView.getWidth();
        final int height = previewView.getHeight();

        // Integer halves of the preview size; a 1081-pixel-wide preview gives x = 540.
        final int x = width / 2;
        final int y = height / 2;

        showFocusAt(x, y);
        autoFocusAt(x, y);
    }

    public void setOverlayListener(ICameraOverlayListener overlayListener) {
        this.overlayListener = overlayListener;
    }

    /**
     * Centres the indicator on (x, y) by laying it out directly, then shifts it back inside the
     * preview wherever it would spill over an edge, keeping its size. With a 200-pixel indicator
     * at x = 50, l would be -50, so the box moves to 0..200. The left test runs before the right
     * and the top before the bottom, so an indicator bigger than the preview ends up aligned to
     * the right or bottom edge.
     */
    public void showFocusAt(int x, int y) {
        if (!cameraClient.isAutoFocusActive() || null == focusView) {
            return;
        }

        focusShowing = true;

        final int width = previewView.getWidth();
        final int height = previewView.getHeight();

        final int focusWidth = focusView.getWidth();
        final int focusHeight = focusView.getHeight();

        int l, t, r, b;
        l = x - focusWidth / 2;
        t = y - focusHeight / 2;
        r = x + focusWidth / 2;
        b = y + focusHeight / 2;
        if (l < 0) {
            l = 0;
            r = focusWidth;
        }
        if (r > width) {
            r = width;
            l = width - focusWidth;
        }
        if (t < 0) {
            t = 0;
            b = focusHeight;
        }
        if (b > height) {
            b = height;
            t = height - focusHeight;
        }


        focusView.layout(l, t, r, b);
        focusView.setVisibility(View.VISIBLE);
        focusView.startAnimation(focusAnimation);
    }

    public void setTouchLocked(boolean touchLocked) {
        this.touchLocked = touchLocked;
    }

    /**
     * The hide is posted to the indicator view so it runs on that view's UI thread; the success
     * flag is ignored, so the indicator also goes away after a failed focus.
     */
    @Override
    public void onAutoFocus(boolean success, CameraClient client) {
        focusView.post(new Runnable() {
            @Override
            public void run() {
                focusView.setVisibility(View.INVISIBLE);

                focusShowing = false;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (touchLocked) {// touch handling is locked: consume the event without acting on it
            return true;
        }
        final int action = event.getAction();
        // Every event is added to the tracker before classification, so the velocity read on moves
        // covers the whole gesture so far.
        velocityTracker.addMovement(event);

        // The listener sees each unlocked event before this class acts on it.
        if (overlayListener != null) {
            overlayListener.onTouch(event);
        }
        switch (action & MotionEvent.ACTION_MASK) {
            // A first finger starts a fresh gesture: the mode and swipe flags are cleared and the
            // press point is kept for the tap and swipe distances.
            case MotionEvent.ACTION_DOWN:
                zooming = false;
                swipingLeft = false;
                swipingRight = false;
                filterUpdated = false;
                downX = event.getX();
                mLastX = downX;
                downY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                zooming = true;
                lastSpacing = spacing(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move with two or more pointers zooms one step in the direction the spacing
                // changed; equal spacing does nothing.
                if (zooming) {
                    if (event.getPointerCount() > 1) {
                        float newDist = spacing(event);
                        if (newDist > lastSpacing) {
                            cameraClient.zoom(true);
                        } else if (newDist < lastSpacing) {
                            cameraClient.zoom(false);
                        }
                        lastSpacing = newDist;
                    }
                } else {
                    // Swipes are tracked only when a listener is set to receive filter changes.
                    if (overlayListener != null) {
                        velocityTracker.computeCurrentVelocity(1000);
                        moveSpeed = velocityTracker.getXVelocity();
                        float distanceX = event.getX() - downX;
                        float currentX = event.getX();
                        Log.e(TAG, "distanceX = " + distanceX);
                        // The 10-pixel test compares against the previous move, not the press, so
                        // a drag made of small steps never decides a direction. Direction and
                        // ratio come from the total offset since the press. On a 1080-pixel screen
                        // the threshold is 324 pixels, so a 400-pixel drag to the right (ratio
                        // 0.37) calls updateFilter(1) once.
                        if (Math.abs(currentX - mLastX) > 10) {
                            if (distanceX > 0) {
                                swipingRight = true;
                                swipingLeft = false;
                                swipeRatio = distanceX / mDisplayMetrics.widthPixels;
                                if (swipeRatio > 0.3 && !filterUpdated ) {
                                    overlayListener.updateFilter(1);
                                    filterUpdated = true;
                                }
                            } else {
                                swipingLeft = true;
                                swipingRight = false;
                                swipeRatio =  -distanceX / mDisplayMetrics.widthPixels;
                                if (swipeRatio > 0.3 && !filterUpdated) {
                                    overlayListener.updateFilter(0);
                                    filterUpdated = true;
                                }
                            }
                        }
                    }
                }
                // Updated on every move, even while zooming, so the 10-pixel step test always
                // measures from the last event.
                mLastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                // A release counts as a tap only if the gesture never pinched, no focus is
                // pending, no filter change fired, and it ends within CLICK_SLOP of the press.
                if (!zooming && !focusShowing && !filterUpdated) {
                    float offsetX = distance(downX, downY, event.getX(), event.getY());
                    if (offsetX <= CLICK_SLOP) {
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        showFocusAt(x, y);
                        autoFocusAt(event.getX(), event.getY());
                    }
                }
                // swipingLeft and swipingRight keep their values until the next press.
                zooming = false;
                filterUpdated = false;
                mLastX = event.getX();

                Log.e(TAG, "mMoveSpeed = " + moveSpeed + " ,mLastX =" + mLastX);
                break;
        }

        return true;
    }

    /**
     * Values passed to updateFilter: a left swipe sends 0 and a right swipe sends 1.
     */
    public final static int LEFT = 0;
    public final static int RIGHT = 1;
}
