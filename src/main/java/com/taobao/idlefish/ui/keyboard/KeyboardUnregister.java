/*
 * Removes a global layout listener from an activity's root view when unregister is called. It
 * holds both the activity and the listener weakly, so this handle keeps neither of them alive.
 */
package com.taobao.idlefish.ui.keyboard;

import android.app.Activity;
import android.view.ViewTreeObserver;

import com.taobao.idlefish.protocol.utils.IUnregister;

import java.lang.ref.WeakReference;

/**
 * 从Activity根View上移除键盘可见性的布局监听
 */
class KeyboardUnregister implements IUnregister {

    private final WeakReference<Activity> mActivityRef;
    private final WeakReference<ViewTreeObserver.OnGlobalLayoutListener> mListenerRef;

    KeyboardUnregister(Activity activity, ViewTreeObserver.OnGlobalLayoutListener listener) {
        mActivityRef = new WeakReference<>(activity);
        mListenerRef = new WeakReference<>(listener);
    }

    @Override
    public void unregister() {
        Activity activity = mActivityRef.get();
        ViewTreeObserver.OnGlobalLayoutListener listener = mListenerRef.get();
        // If either one has already been collected, nothing is removed.
        if (activity != null && listener != null) {
            KeyboardUtils.getActivityRoot(activity).getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
        // Both references are cleared either way, so a second call finds nulls and does nothing.
        mActivityRef.clear();
        mListenerRef.clear();
    }
}
