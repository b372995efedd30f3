/*
 * Supplies the panel fragment and holds the group reference that MosaicModuleGroup sets once, when
 * it first creates this module; the fragment reaches the overlay through it.
 */
package com.taobao.taopai.container.image.impl.module.mosaic;

import com.taobao.taopai.container.module.CustomModule;
import com.taobao.taopai.container.module.fragment.CustomFragment;

public class MosaicPannelModule extends CustomModule {
    MosaicModuleGroup moduleGroup;

    public MosaicModuleGroup getModuleGroup() {
        return moduleGroup;
    }

    @Override
    protected CustomFragment createFragment() {
        return new MosaicPannelFragment();
    }

    public void setModuleGroup(MosaicModuleGroup moduleGroup) {
        this.moduleGroup = moduleGroup;
    }
}
