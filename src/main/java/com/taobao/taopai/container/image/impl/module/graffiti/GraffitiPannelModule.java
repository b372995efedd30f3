/*
 * Supplies the panel fragment and holds the group reference the fragment uses to reach the
 * overlay; the group sets that reference when it creates this module.
 */
package com.taobao.taopai.container.image.impl.module.graffiti;

import com.taobao.taopai.container.module.CustomModule;
import com.taobao.taopai.container.module.fragment.CustomFragment;

public class GraffitiPannelModule extends CustomModule {
    private GraffitiModuleGroup group;

    @Override
    protected CustomFragment createFragment() {
        return new GraffitiPannelFragment();
    }


    public void setGroup(GraffitiModuleGroup group) {
        this.group = group;
    }

    public GraffitiModuleGroup getGroup() {
        return group;
    }

}
