/*
 * Plugin that stores the curtain layout settings — ratio, gravity and background colour — from
 * action-tagged maps, exposes them through getters and echoes each message back to the callback.
 */
package com.taobao.taopai.container.plugin.imp;

import com.taobao.taopai.container.plugin.IPlugin;

import java.util.Map;

public class CurtainPlugin implements IPlugin{

    private int[] ratio;
    /**
     * Until bound, gravity is -1, the ratio is null and the background is opaque white in ARGB.
     */
    private int gravity = -1;
    private int backgroundColor = 0xFFFFFFFF;

    @Override
    public void excute(Object data, PluginCallback callback) {
        Map<String,Object> map = (Map<String, Object>) data;
        String action = (String)map.get("action");
        // A switch on a String throws NullPointerException on null, so the map must carry an
        // action. Unknown actions, and data of the wrong type, leave all state unchanged.
        switch(action){
            case "bind_ratio":
                if(map.get("data") instanceof int[]){
                    ratio = (int[])map.get("data");
                }
                break;
            case "bind_gravity":
                if(map.get("data") instanceof Integer){
                    gravity = (Integer) map.get("data");
                }
                break;
            case "bind_backgroundcolor":
                if(map.get("data") instanceof Integer){
                    backgroundColor = (Integer)map.get("data");
                }
                break;
        }
        // The original message is echoed back for every action, whether or not it changed any
        // state.
        callback.callback(data);
    }

    @Override
    public String getName() {
        return "plugin_curatain";
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getGravity() {
        return gravity;
    }

    public int[] getRatio() {
        return ratio;
    }
}
