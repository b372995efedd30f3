/*
 * Remembers the last non-null area it receives and replies with the current one, so a null payload
 * reads the area and any other value replaces it first. The callback must be non-null, because it
 * is always invoked.
 */
package com.taobao.taopai.container.plugin.imp;

import com.taobao.taopai.container.plugin.IPlugin;

public class BindAreaPlugin implements IPlugin {

    Object area;

    @Override
    public void excute(Object data, PluginCallback callback) {
        if(data!=null){
            area = data;
        }
        callback.callback(area);
    }

    @Override
    public String getName() {
        return "plugin_bindArea";
    }
}
