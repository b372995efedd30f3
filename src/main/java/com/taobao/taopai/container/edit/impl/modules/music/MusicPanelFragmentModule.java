/*
 * Wraps the music panel as a container module. createFragment builds a new MusicPanelFragment on
 * each call. The panel is shown with a PopupAnimation built from 300L and hidden with
 * PopupAnimation.createClose(300L).
 */
package com.taobao.taopai.container.edit.impl.modules.music;

import android.view.animation.Animation;

import com.taobao.taopai.container.edit.module.show.animation.PopupAnimation;
import com.taobao.taopai.container.module.CustomModule;
import com.taobao.taopai.container.module.fragment.CustomFragment;

public final class MusicPanelFragmentModule extends CustomModule {


    @Override
    protected CustomFragment createFragment() {
        return new MusicPanelFragment();
    }

    @Override
    public Animation getEnterAnimation() {
        return new PopupAnimation(300L);
    }

    @Override
    public Animation getHideAnimation() {
        return PopupAnimation.createClose(300L);
    }
}
