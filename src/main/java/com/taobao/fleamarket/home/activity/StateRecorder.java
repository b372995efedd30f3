package com.taobao.fleamarket.home.activity;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 记录首页的生命周期状态：1 create, 2 start, 3 resume, 4 pause, 5 stop, 6 destroy
 */
public class StateRecorder {

    public static final int STATE_NONE = 0;
    public static final int STATE_CREATE = 1;
    public static final int STATE_START = 2;
    public static final int STATE_RESUME = 3;
    public static final int STATE_PAUSE = 4;
    public static final int STATE_STOP = 5;
    public static final int STATE_DESTROY = 6;

    private int mState = STATE_NONE;
    private boolean mMovedToBack;
    private WeakReference<Activity> mActivity = new WeakReference<>(null);

    public synchronized void record(int state, Activity activity) {
        mState = state;
        if (state == STATE_DESTROY) {
            mActivity = new WeakReference<>(null);
        } else if (activity != null) {
            mActivity = new WeakReference<>(activity);
        }
        if (state == STATE_RESUME) {
            mMovedToBack = false;
        }
    }

    /** 按返回键时首页退到后台而没有销毁 */
    public synchronized void onMoveTaskToBack(Activity activity) {
        mMovedToBack = true;
        if (activity != null) {
            mActivity = new WeakReference<>(activity);
        }
    }

    public synchronized int getState() {
        return mState;
    }

    public synchronized boolean isMovedToBack() {
        return mMovedToBack;
    }

    public synchronized Activity getActivity() {
        return mActivity.get();
    }
}
