/*
 * Supplies the effect panel module for the name "Effect-panel". It creates the module on the first
 * request and reuses it afterwards; any other name yields null.
 */
package com.taobao.taopai.container.edit.impl.modules.effect;

import com.taobao.taopai.container.module.CustomModule;
import com.taobao.taopai.container.module.CustomModuleGroup;

public final class EffectModuleGroup extends CustomModuleGroup {
    private static final String PANEL_NAME = "Effect-panel";

    private EffectPanelFragmentEditorModule panelModule;

    @Override
    protected CustomModule createModule(String name) {

        CustomModule module;
        if (PANEL_NAME.equals(name)) {
            // Lazy creation keeps exactly one panel module per group instance.
            if (panelModule == null) {
                panelModule = new EffectPanelFragmentEditorModule();
            }

            module = panelModule;
        } else
            module = null;

        return module;

    }
}
