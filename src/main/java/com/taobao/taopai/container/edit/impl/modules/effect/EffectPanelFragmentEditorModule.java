/*
 * Module behind the effect panel. It creates a new EffectPanelFragment for display and supplies
 * popup animations for showing and hiding, both built with the value 300.
 */
package com.taobao.taopai.container.edit.impl.modules.effect;

import android.view.animation.Animation;

import com.taobao.taopai.container.edit.module.show.animation.PopupAnimation;
import com.taobao.taopai.container.module.CustomModule;
import com.taobao.taopai.container.module.fragment.CustomFragment;

public final class EffectPanelFragmentEditorModule extends CustomModule {
    @Override
    protected CustomFragment createFragment() {
        // A new fragment object is returned on each call.
        return new EffectPanelFragment();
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
