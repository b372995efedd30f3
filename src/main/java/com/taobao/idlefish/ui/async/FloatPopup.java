/*
 * Shows a view as a panel window attached to an activity's window and tracks in mShowing whether
 * it has been added. The first show adds the view with the decor view's window token, and later
 * calls only relayout it. update and dismiss do nothing until the view is shown. Every
 * WindowManager failure is caught and passed to the listener, if one is set, instead of being
 * thrown.
 */
package com.taobao.idlefish.ui.async;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;

/**
 * 浮层：把一个View作为子窗口加到Activity的窗口上，显示、更新、移除时的异常交给ExceptionListener
 */
public class FloatPopup {

    public interface ExceptionListener {
        void onShowException(FloatPopup floatPopup, Throwable t);

        void onUpdateException(FloatPopup floatPopup, Throwable t);

        void onDismissException(FloatPopup floatPopup, Throwable t);
    }

    private final Activity mActivity;
    private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
    private View mContentView;
    private ExceptionListener mExceptionListener;
    /**
     * True only between a successful addView and the next dismiss; show, update and dismiss all
     * branch on it.
     */
    private boolean mShowing;

    public FloatPopup(Activity activity) {
        mActivity = activity;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
    }

    /** 给窗口加上一个标志（如不可触摸），让触摸落到下面的窗口 */
    public void dispatchTouchInterceptionToUpperTouchableLayer(int flag) {
        mParams.flags |= flag;
    }

    public WindowManager.LayoutParams getWindowParams() {
        return mParams;
    }

    public void setExceptionListener(ExceptionListener listener) {
        mExceptionListener = listener;
    }

    public void setContentView(View view) {
        mContentView = view;
    }

    public View getContentView() {
        return mContentView;
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void show() {
        try {
            if (mShowing) {
                mActivity.getWindowManager().updateViewLayout(mContentView, mParams);
                return;
            }
            // The token is read at show time instead of in the constructor, because the decor view
            // has a window token only once it is attached.
            mParams.token = mActivity.getWindow().getDecorView().getWindowToken();
            mActivity.getWindowManager().addView(mContentView, mParams);
            // Set only after addView returns, so a failed add leaves the popup not showing and a
            // later show tries again.
            mShowing = true;
        } catch (Throwable t) {
            if (mExceptionListener != null) {
                mExceptionListener.onShowException(this, t);
            }
        }
    }

    public void update() {
        if (!mShowing) {
            return;
        }
        try {
            mActivity.getWindowManager().updateViewLayout(mContentView, mParams);
        } catch (Throwable t) {
            if (mExceptionListener != null) {
                mExceptionListener.onUpdateException(this, t);
            }
        }
    }

    public void dismiss() {
        if (!mShowing) {
            return;
        }
        // Cleared before removal, so the popup counts as dismissed even if removeViewImmediate
        // throws, and a second dismiss does nothing.
        mShowing = false;
        try {
            mActivity.getWindowManager().removeViewImmediate(mContentView);
        } catch (Throwable t) {
            if (mExceptionListener != null) {
                mExceptionListener.onDismissException(this, t);
            }
        }
    }
}
