package com.taobao.taopai.api.viewmodel;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

/**
 * Progress of a render (export) job, observable by the views that show it.
 */
public class RenderJobViewModel extends BaseObservable {

    protected float progress;

    @Bindable
    public float getProgress() {
        return progress;
    }
}
