/*
 * Turns a map payload into calls on the image editor module manager, using the module name and
 * optional bundle from the map. The action string picks one of four calls: opening a module panel,
 * closing a module, closing a panel, or opening an overlay on the current page. The payload is
 * then handed back unchanged through the plugin callback.
 */
package com.taobao.taopai.container.plugin.imp.editPlugin;

import android.os.Bundle;

import com.taobao.taopai.container.image.EditorImageModuleManager;
import com.taobao.taopai.container.plugin.IPlugin;

import java.util.Map;

public class IEModulePlugin implements IPlugin {
    private EditorImageModuleManager mModuleManager;

    public IEModulePlugin(EditorImageModuleManager moduleManager) {
        mModuleManager = moduleManager;
    }

    @Override
    public void excute(Object o, PluginCallback pluginCallback) {
        Map<String, Object> data = (Map<String, Object>) o;
        String action = (String) data.get("action");
        String moduleName = (String) data.get("module_name");
        Bundle bundle = (Bundle) data.get("module_bundle");
        if (action.equals("showCustomModule")){
            mModuleManager.openModulePanel(moduleName,bundle);
        }else if (action.equals("closeCustomModule")){
            mModuleManager.closeModule(moduleName);
        }else if (action.equals("closePanelModule")){
            mModuleManager.closePanel(moduleName);
        }else if (action.equals("showOverlayModule")){
            mModuleManager.openOverlayOnCurrentPage(moduleName,bundle);
        }
        // Also reached for unrecognized actions, which change nothing before the map is returned.
        pluginCallback.callback(o);

    }

    @Override
    public String getName() {
        return "plugin_image_editor_module";
    }
}
