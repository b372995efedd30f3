/*
 * Sets the container's background from a color resource id passed as container_color in the map
 * payload.
 */
package com.taobao.taopai.container.plugin.imp.editPlugin;

import android.support.v4.content.ContextCompat;
import android.widget.FrameLayout;

import com.taobao.taopai.container.plugin.IPlugin;

import java.util.Map;

public class VEContainerColorPlugin implements IPlugin {

    private FrameLayout container;
    public VEContainerColorPlugin(FrameLayout container){
        this.container = container;
    }
    @Override
    public void excute(Object o, PluginCallback pluginCallback) {
        Map<String,Object> data = (Map<String, Object>) o;
        int color = (int) data.get("container_color");//eg:R.color.holo_red_light
        // The value is treated as a resource id and resolved through the container's own context,
        // not used as a color directly.
        container.setBackgroundColor(ContextCompat.getColor(container.getContext(),color));
    }

    @Override
    public String getName() {
        return "plugin_container_color";
    }
}
