/*
 * Holds the PasterModuleGroup that the sticker panel adds stickers to, and creates
 * PasterPanelFragment as its view. The group must be set before a sticker is tapped, because the
 * fragment reads it at that moment.
 */
package com.taobao.taopai.container.image.impl.module.paster;

import com.taobao.taopai.container.module.CustomModule;
import com.taobao.taopai.container.module.fragment.CustomFragment;

public class PasterPanelModule extends CustomModule {

    private PasterModuleGroup pasterModuleGroup;

    public PasterModuleGroup getPasterModuleGroup() {
        return pasterModuleGroup;
    }

    public void setPasterModuleGroup(PasterModuleGroup pasterModuleGroup) {
        this.pasterModuleGroup = pasterModuleGroup;
    }

    @Override
    protected CustomFragment createFragment() {
        return new PasterPanelFragment();
    }
}
