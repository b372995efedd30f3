/*
 * Declares an image tool customizer that also acts as a module factory, reporting the image tool
 * feature type and leaving its JSON configuration to subclasses.
 */
package com.taobao.taopai.custom.api.edit;

import com.taobao.taopai.container.edit.module.IModuleFactory;
import com.taobao.taopai.custom.api.TaopaiCustomizer;

import org.json.JSONObject;

/**
 * 图片编辑相关工具，提供外置的图片工具定制
 */
public abstract class EditorImageToolCustomizer extends TaopaiCustomizer implements IModuleFactory {
    @Override
    public int getFeatureType() {
        return EDITOR_MODULE_IMAGE_TOOL_CUSTOMIZER;
    }

    public abstract JSONObject getConfig();
}
