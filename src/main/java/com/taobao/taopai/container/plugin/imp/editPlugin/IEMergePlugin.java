/*
 * Forwards every plugin call to the activity callback's mearge method, ignoring the payload and
 * never calling the plugin callback; with a null activity callback the call does nothing.
 */
package com.taobao.taopai.container.plugin.imp.editPlugin;

import com.taobao.taopai.business.image.edit.ImageMultipleEditActivityRefactor;
import com.taobao.taopai.container.plugin.IPlugin;

public class IEMergePlugin implements IPlugin {
    private ImageMultipleEditActivityRefactor.ActivityCallback  activityCallback;
    public IEMergePlugin(ImageMultipleEditActivityRefactor.ActivityCallback activityCallback){
        this.activityCallback = activityCallback;
    }
    @Override
    public void excute(Object o,PluginCallback pluginCallback) {
        if (activityCallback!=null) activityCallback.mearge();
    }

    @Override
    public String getName() {
        return "plugin_image_merge";
    }
}
