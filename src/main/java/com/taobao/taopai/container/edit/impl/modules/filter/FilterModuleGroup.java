/*
 * Supplies the filter panel to the module container. Asking for the type "Filter-panel" lazily
 * builds one FilterPanelFragmentEditorModule and then returns that same instance each time. Any
 * other type gets null.
 */
package com.taobao.taopai.container.edit.impl.modules.filter;

import com.taobao.taopai.container.module.CustomModule;
import com.taobao.taopai.container.module.CustomModuleGroup;

public final class FilterModuleGroup extends CustomModuleGroup {
    private FilterPanelFragmentEditorModule filterPanelModule;

    private static final String FILTER_PANEL_KEY = "Filter-panel";

    @Override
    protected CustomModule createModule(String type) {
        if (FILTER_PANEL_KEY.equals(type)) {
            if (filterPanelModule == null) {
                filterPanelModule = new FilterPanelFragmentEditorModule();
            }
            return filterPanelModule;
        }
        return null;
    }
}
