/*
 * Declares a video editor customizer that also acts as a module factory, reporting the video
 * feature type and leaving its JSON configuration to subclasses.
 */
package com.taobao.taopai.custom.api.edit;

import com.taobao.taopai.container.edit.module.IModuleFactory;
import com.taobao.taopai.custom.api.TaopaiCustomizer;

import org.json.JSONObject;

/**
 * 输出一个视频单元到视频编辑中
 */
public abstract class EditorVideoCustomizer extends TaopaiCustomizer implements IModuleFactory {
    @Override
    public int getFeatureType() {
        return EDITOR_MODULE_VIDEO_CUSTOMIZER;
    }

    public abstract JSONObject getConfig();
}
