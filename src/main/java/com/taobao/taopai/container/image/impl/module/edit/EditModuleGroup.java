/*
 * Maps a module tag to the edit panel module: "Edit-panel" gets one lazily built, cached instance,
 * and any other tag gets null.
 */
package com.taobao.taopai.container.image.impl.module.edit;

import com.taobao.taopai.container.module.CustomModule;
import com.taobao.taopai.container.module.CustomModuleGroup;

public class EditModuleGroup extends CustomModuleGroup {

    private static final String editPanelTag = "Edit-panel";

    private EditPannelModule editPanelModule;

    public EditModuleGroup() {
    }

    @Override
    protected CustomModule createModule(String moduleTag) {
        if (editPanelTag.equals(moduleTag)) {
            // Built on the first request, then reused for later lookups.
            if (editPanelModule == null) {
                editPanelModule = new EditPannelModule();
            }
            return editPanelModule;
        }
        return null;
    }
}
