// Stand-in for the UI kit's view features (com.taobao.uikit), which can't be had: a feature
// attached to a host view, which calls its callbacks.
package com.taobao.uikit.feature.features;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class AbsFeature<T extends View> {
    protected T mHost;

    public abstract void constructor(Context context, AttributeSet attrs, int defStyleAttr);

    public void setHost(T host) {
        mHost = host;
    }

    public T getHost() {
        return mHost;
    }
}
