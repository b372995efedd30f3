/*
 * Default image editor customizer that can build only the hub module, returning null for any other
 * name.
 */
package com.taobao.taopai.custom.imp.defaultCustom.customizer.imageedit;

import com.taobao.taopai.container.module.CustomModule;
import com.taobao.taopai.custom.api.edit.EditorImageCustomizer;
import com.taobao.taopai.custom.imp.defaultCustom.customizer.imageedit.module.hub.HubModule;

public class DefaultImageEditorCustomizer extends EditorImageCustomizer {

    @Override
    public String getName() {
        return null;
    }

    @Override
    public CustomModule loadModule(String moduleName) {
        // Reached through getModule only with non-empty names, since a switch on a null string
        // would throw.
        switch (moduleName) {
            case NAME_HUB: {
                return new HubModule();
            }
            default:
                return null;
        }
    }

    @Override
    protected void onParamsChanged() {
    }
}
