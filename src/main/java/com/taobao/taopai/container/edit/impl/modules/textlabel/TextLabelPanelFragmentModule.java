/*
 * Creates the panel fragment, carries its group back-reference and supplies 300 ms popup
 * animations for showing and hiding the panel.
 */
package com.taobao.taopai.container.edit.impl.modules.textlabel;

import android.view.animation.Animation;

import com.taobao.taopai.container.edit.module.show.animation.PopupAnimation;
import com.taobao.taopai.container.module.CustomModule;
import com.taobao.taopai.container.module.fragment.CustomFragment;

public final class TextLabelPanelFragmentModule extends CustomModule {

    /**
     * Set by TextLabelModuleGroup when it builds this module, and null before that.
     */
    private TextLabelModuleGroup moduleGroup;

    public TextLabelModuleGroup getModuleGroup() {
        return moduleGroup;
    }

    @Override
    protected CustomFragment<TextLabelPanelFragmentModule> createFragment() {
        return new TextLabelPanelFragment();
    }

    public void setModuleGroup(TextLabelModuleGroup moduleGroup) {
        this.moduleGroup = moduleGroup;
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
