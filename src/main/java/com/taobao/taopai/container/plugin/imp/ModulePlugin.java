/*
 * Recorder plugin that shows or closes a custom module by name through the CustomModuleManager,
 * using the action, name and bundle taken from the message map.
 */
package com.taobao.taopai.container.plugin.imp;

import android.os.Bundle;

import java.util.Map;

public class ModulePlugin extends AbstractRecordPlugin {

    @Override
    public void excute(Object data, PluginCallback callback) {
        Map map = (Map) data;
        String action = (String) map.get(ACTION);
        String moduleName = (String) map.get(MODULE_NAME);
        Bundle bundle = (Bundle) map.get(MODULE_BUNDLE);

        // The action must be non-null. Any action other than show or close is ignored, and the
        // callback is never invoked.
        if (action.equals(SHOWCUSTOMMODULE)) {
            moduleManager.showCustomModule(moduleName,bundle);
        } else if (action.equals(CLOSECUSTOMMODULE)){
            moduleManager.closeCustomModule(moduleName);
        }
    }

    @Override
    public String getName() {
        return PLUGIN_MODULE;
    }
}
