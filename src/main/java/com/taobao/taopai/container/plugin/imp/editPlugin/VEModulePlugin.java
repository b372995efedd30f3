/*
 * Drives the video editor module manager from a map payload, acting on the module named in the
 * map. The action string selects showing the module with its bundle, hiding it, or calling
 * rollbackModule or commitModule on it. Unrecognized actions are ignored, and unlike the image
 * editor module plugin this one never invokes the plugin callback.
 */
package com.taobao.taopai.container.plugin.imp.editPlugin;

import android.os.Bundle;

import com.taobao.taopai.container.edit.module.EditorModuleManagerV2;
import com.taobao.taopai.container.plugin.IPlugin;

import java.util.Map;

public class VEModulePlugin implements IPlugin {
    private EditorModuleManagerV2 moduleManager;

    public VEModulePlugin(EditorModuleManagerV2 moduleManager) {
        this.moduleManager = moduleManager;
    }

    @Override
    public void excute(Object o, PluginCallback pluginCallback) {
        Map<String,Object> data = (Map<String, Object>) o;
        String action = (String) data.get("action");
        String moduleName = (String) data.get("module_name");
        Bundle bundle = (Bundle) data.get("module_bundle");
        if (action.equals("showCustomModule")){
            moduleManager.showModule(moduleName,bundle);
        }else if (action.equals("closeCustomModule")){
            moduleManager.hideModule(moduleName);
        }else if (action.equals("rollback")){
            moduleManager.rollbackModule(moduleName);
        }else if (action.equals("commit")){
            moduleManager.commitModule(moduleName);
        }
    }

    @Override
    public String getName() {
        return  "plugin_video_editor_module";
    }
}
