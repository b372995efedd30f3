/*
 * Collects extra key/value messages sent through the plugin channel and groups them by an integer
 * index. getExtraMessages returns the live nested map, not a copy. excute never calls the
 * callback.
 */
package com.taobao.taopai.container.plugin.imp.editPlugin;

import android.util.ArrayMap;

import com.taobao.taopai.container.plugin.IPlugin;

import java.util.Map;

//图片插件提供接口，来传递其余信息，这里提供接受
public class IEExtraMsgPlugin implements IPlugin {
    private Map<Integer,Map<String, Object>> extraMessages = new ArrayMap<>();
    public Map<Integer,Map<String, Object>> getExtraMessages(){
        return extraMessages;
    }

    @Override
    public void excute(Object o, PluginCallback pluginCallback) {
        Map<String, Object> data = (Map<String, Object>) o;
        Integer index = (Integer) data.get("extra_msg_index");
        // Inner maps are created on first use. A message with index 2 and key k lands in
        // extraMessages[2][k], and a repeated key overwrites the earlier value.
        Map<String, Object> modifyModule = extraMessages.get(index);
        if (modifyModule == null){
            modifyModule = new ArrayMap<>();
            extraMessages.put(index,modifyModule);
        }
        modifyModule.put((String) data.get("extra_msg_key"),data.get("extra_msg_value"));
    }

    @Override
    public String getName() {
        return "plugin_image_extra_msg";
    }
}
