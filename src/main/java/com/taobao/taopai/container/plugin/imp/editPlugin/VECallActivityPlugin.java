/*
 * Routes a map payload to the video editor activity callback: a "class" value of activity_mearge
 * opens the merge activity and activity_selectcover opens cover selection.
 */
package com.taobao.taopai.container.plugin.imp.editPlugin;

import com.taobao.taopai.container.edit.BaseEditorContainerV2;
import com.taobao.taopai.container.plugin.IPlugin;

import java.util.Map;

public class VECallActivityPlugin implements IPlugin{

    private BaseEditorContainerV2.ActivityCallback activityCallback;
    public VECallActivityPlugin(BaseEditorContainerV2.ActivityCallback activityCallback){
        this.activityCallback = activityCallback;
    }

    @Override
    public void excute(Object o,PluginCallback pluginCallback) {
        Map<String,Object> data = (Map<String, Object>) o;
        // Any other class value is ignored, and the plugin callback is not invoked in either case.
        if (data.get("class").equals("activity_mearge")){
            activityCallback.gotoMergeActivity();
        }else if (data.get("class").equals("activity_selectcover")){
            activityCallback.openSelectCover();
        }
    }

    @Override
    public String getName() {
        return "plugin_video_callactivity";
    }
}
