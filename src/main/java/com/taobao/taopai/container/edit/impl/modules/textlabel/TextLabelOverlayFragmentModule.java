/*
 * Creates the overlay fragment and carries the back-reference to its group, which
 * TextLabelModuleGroup sets when it builds this module.
 */
package com.taobao.taopai.container.edit.impl.modules.textlabel;

import com.taobao.taopai.container.module.CustomModule;
import com.taobao.taopai.container.module.fragment.CustomFragment;

public final class TextLabelOverlayFragmentModule extends CustomModule {
    /**
     * Null until setModuleGroup is called.
     */
    private TextLabelModuleGroup moduleGroup;

    public TextLabelModuleGroup getModuleGroup() {
        return moduleGroup;
    }

    @Override
    protected CustomFragment<TextLabelOverlayFragmentModule> createFragment() {
        return new TextLabelOverlayFragment();
    }

    public void setModuleGroup(TextLabelModuleGroup moduleGroup) {
        this.moduleGroup = moduleGroup;
    }
}
