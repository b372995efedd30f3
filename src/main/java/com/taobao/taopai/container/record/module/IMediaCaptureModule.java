package com.taobao.taopai.container.record.module;

import android.content.Intent;

import com.taobao.taopai.media.task.SequenceBuilder;

/**
 * A module of the recorder page, known by its name; the customizer binds it and passes on
 * activity results, record states and the finished clip sequence.
 */
public abstract class IMediaCaptureModule {

    protected String mModuleName;

    public String getModuleName() {
        return mModuleName;
    }

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void destroy();

    public void updateState(String key, Object data) {
    }

    public void complete(SequenceBuilder sb) {
    }
}
