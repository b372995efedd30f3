package com.taobao.taopai.container.module;

import android.content.Intent;
import android.view.animation.Animation;

/**
 * A panel of the video editor: shown and hidden with its animations, it commits or rolls back its
 * edit and hears the session's states.
 */
public interface IVideoEditorModule {

    Animation getEnterAnimation();

    long getEnterDuration();

    Animation getHideAnimation();

    long getHideDuration();

    void commit();

    void rollback();

    void updateState(String state, Object data);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
