/*
 * Client-side facade that turns typed calls into messages for the editor session's plugins. Each
 * method picks a plugin name and an optional payload — an Intent, a Boolean, or a small key/value
 * map — and hands both to MediaEditorSession.executePlugin. The plugin names and map keys must
 * match what the receiving plugin reads. For example, "plugin_curatain" is the name CurtainPlugin
 * registers under, and the action, module_name and module_bundle keys match ModulePlugin's
 * constants.
 */
package com.taobao.taopai.container.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;

import com.taobao.taopai.container.edit.MediaEditorSession;
import com.taobao.taopai.container.plugin.imp.SessionClientPlugin;

import java.util.HashMap;
import java.util.Map;

public class PluginCompat {
    MediaEditorSession mEditorSession;

    public PluginCompat(MediaEditorSession editorSession) {
        this.mEditorSession = editorSession;
    }

    public void sendIntent(Intent intent) {
        // SessionClientPlugin, registered under this name, initializes the session from the intent
        // and appends the last video track's path as a clip.
        mEditorSession.executePlugin(SessionClientPlugin.pluginName, intent);
    }

    public void requestImageMerge() {
        // Sends no payload; the request is carried entirely by the plugin name.
        mEditorSession.executePlugin("plugin_image_merge", null);
    }

    public void sendImageExtraMsg(Integer position, String msg, Object data) {
        // The position, message key and value travel as three entries of one map under fixed key
        // names.
        Map<String, Object> map = new HashMap<>();
        map.put("extra_msg_index", position);
        map.put("extra_msg_key", msg);
        map.put("extra_msg_value", data);
        mEditorSession.executePlugin("plugin_image_extra_msg", map);
    }

    public void setViewPagerLocked(boolean value) {
        // The boolean is boxed and sent bare, not wrapped in a map.
        mEditorSession.executePlugin("plugin_viewpager_lock", value);
    }

    /**
     *     Gravity.NO_GRAVITY
     * 	   Gravity.LEFT
     * 	   Gravity.TOP
     * 	   Gravity.RIGHT
     * 	   Gravity.BOTTOM
     * 	   Gravity.CENTER_VERTICAL
     * 	   Gravity.FILL_VERTICAL
     *
     * 	   Gravity.CENTER_HORIZONTAL
     * 	   Gravity.FILL_HORIZONTAL
     *
     * 	   Gravity.CENTER
     * 	   Gravity.FILL
     *
     * 	   Gravity.CLIP_VERTICAL
     * 	   Gravity.CLIP_HORIZONTAL
     * 	   Gravity.START
     * 	   Gravity.END
     *
     * 	   Gravity.RELATIVE_LAYOUT_DIRECTION
     */
    public void setCurtainGravity(int gravity) {
        // CurtainPlugin stores the gravity only when the data is an Integer; the autoboxed int
        // passes that check.
        Map<String, Object> msgMap = new ArrayMap<>();
        msgMap.put("action","bind_gravity");
        msgMap.put("data", gravity);
        mEditorSession.executePlugin("plugin_curatain", msgMap);
    }

    public void setCurtainColor(int color) {
        Map<String, Object> msgMap = new ArrayMap<>();
        // Sends the action "bind_color" with the colour as an autoboxed int.
        msgMap.put("action","bind_color");
        msgMap.put("data",color);
        mEditorSession.executePlugin("plugin_curatain", msgMap);
    }

    public void setContainerColor(int color) {
        Map<String, Object> msgMap = new HashMap<>();
        msgMap.put("container_color", color);
        mEditorSession.executePlugin("plugin_container_color", msgMap);
    }

    public void showVideoEditorModule(String type, Bundle bundle){
        // Only the plugin name separates this from showImageEditorModule; both build the same map
        // shape. A null bundle is stored as a null entry.
        Map<String, Object> msgMap = new HashMap<>();
        msgMap.put("action", "showCustomModule");
        msgMap.put("module_name", type);
        msgMap.put("module_bundle", bundle);
        mEditorSession.executePlugin("plugin_video_editor_module", msgMap);
    }

    public void showImageEditorModule(String type, Bundle bundle) {
        Map<String, Object> msgMap = new HashMap<>();
        msgMap.put("action", "showCustomModule");
        msgMap.put("module_name", type);
        msgMap.put("module_bundle", bundle);
        mEditorSession.executePlugin("plugin_image_editor_module", msgMap);
    }

    /**
     * The array is passed by reference, so CurtainPlugin keeps the caller's own array.
     */
    public void setCurtainRatio(int[] ratio) {
        Map<String, Object> msgMap = new ArrayMap<>();
        msgMap.put("action","bind_ratio");
        msgMap.put("data",ratio);
        mEditorSession.executePlugin("plugin_curatain", msgMap);
    }

    /**
     * Goes to the same image editor plugin as the custom-module calls; only the action value
     * differs.
     */
    public void showOverlayModule(String type, Bundle bundle) {
        Map<String, Object> msgMap = new HashMap<>();
        msgMap.put("action", "showOverlayModule");
        msgMap.put("module_name", type);
        msgMap.put("module_bundle", bundle);
        mEditorSession.executePlugin("plugin_image_editor_module", msgMap);
    }

    public void showVideoEditorModuleByName(String type){
        showVideoEditorModule(type,null);
    }


    /**
     * Close requests carry no bundle entry, only the action and the module name.
     */
    public void closeImageEditorModule(String type) {
        Map<String, Object> msgMap = new HashMap<>();
        msgMap.put("action", "closeCustomModule");
        msgMap.put("module_name", type);
        mEditorSession.executePlugin("plugin_image_editor_module", msgMap);
    }

    /**
     * Uses the same plugin and map shape as closeImageEditorModule, with the action
     * "closePanelModule".
     */
    public void closePanelModule(String type) {
        Map<String, Object> msgMap = new HashMap<>();
        msgMap.put("action", "closePanelModule");
        msgMap.put("module_name", type);
        mEditorSession.executePlugin("plugin_image_editor_module", msgMap);
    }

}
