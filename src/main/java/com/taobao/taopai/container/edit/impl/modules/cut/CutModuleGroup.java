/*
 * Supplies the cut panel module for the name "Cut-panel". It creates the module on the first
 * request and returns that same instance on later requests; any other name yields null.
 */
package com.taobao.taopai.container.edit.impl.modules.cut;

import com.taobao.taopai.container.module.CustomModule;
import com.taobao.taopai.container.module.CustomModuleGroup;

public final class CutModuleGroup extends CustomModuleGroup {
    private static final String PANEL_NAME = "Cut-panel";

    private CutPanelFragmentEditorModule panelModule;

    @Override
    protected CustomModule createModule(String name) {

        CustomModule module;
        if (PANEL_NAME.equals(name)) {
            // Lazy creation keeps exactly one panel module per group.
            if (panelModule == null) {
                panelModule = new CutPanelFragmentEditorModule();
            }

            module = panelModule;
        } else
            module = null;

        return module;

    }


}
