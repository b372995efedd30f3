package com.taobao.taopai.container.module;

import android.content.Intent;

import com.taobao.taopai.media.task.SequenceBuilder;

/**
 * A custom panel of the recorder page: it hears record states and gets the recorded sequence.
 */
public interface IMediaCaptureModule {

    void updateState(String state, Object data);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void complete(SequenceBuilder task);
}
