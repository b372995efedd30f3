/*
 * Maps a module tag to the crop panel module: the tag "Crop-panel" gets one lazily built instance,
 * and any other tag gets null.
 */
package com.taobao.taopai.container.image.impl.module.crop;

import com.taobao.taopai.container.module.CustomModule;
import com.taobao.taopai.container.module.CustomModuleGroup;

public class CropModuleGroup extends CustomModuleGroup {

    private static final String cropPanelTag = "Crop-panel";

    private CropPannelModule cropPanelModule;

    public CropModuleGroup() {
    }

    @Override
    protected CustomModule createModule(String moduleTag) {
        if (cropPanelTag.equals(moduleTag)) {
            // The module is built on the first request and cached, so later lookups get the same
            // instance.
            if (cropPanelModule == null) {
                cropPanelModule = new CropPannelModule();
            }
            return cropPanelModule;
        }
        return null;
    }
}
