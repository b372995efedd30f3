package com.taobao.taopai.business.image.edit.view.feature;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A behaviour attached to a host view. The host calls {@link #constructor} when the feature is
 * added, and the callbacks the feature implements at the matching points of its own life.
 */
public abstract class AbsFeature<T extends View> {
    private T mHost;

    public abstract void constructor(Context context, AttributeSet attrs, int defStyle);

    public void setHost(T host) {
        mHost = host;
    }

    public T getHost() {
        return mHost;
    }

    /** The user confirmed the feature's edits. */
    public void onAttach() {
    }
}
