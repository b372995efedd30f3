/*
 * Serves image-editing modules by name through an abstract loader that subclasses supply, caching
 * each non-null result so later lookups with the same name reuse the same instance; its feature
 * type marks it as the image editor customizer.
 */
package com.taobao.taopai.custom.api.edit;

import android.text.TextUtils;

import com.taobao.taopai.container.module.CustomModule;
import com.taobao.taopai.custom.api.TaopaiCustomizer;

import java.util.HashMap;

/**
 * 输出一个图片元素，操控相关图片的编辑操作
 */
@SuppressWarnings("unused")
public abstract class EditorImageCustomizer extends TaopaiCustomizer {
    protected final HashMap<String, CustomModule> moduleCache = new HashMap<>();
    public static final String NAME_HUB = "customizer_hub";

    public abstract CustomModule loadModule(String moduleName);

    public final CustomModule getModule(String moduleName) {
        if (TextUtils.isEmpty(moduleName)) {
            return null;
        }
        final CustomModule module;
        if (!moduleCache.containsKey(moduleName)) {
            //创建
            module = loadModule(moduleName);
            // A null load is not cached, so a name that loads nothing is retried on every
            // getModule call.
            if (module != null) {
                moduleCache.put(moduleName, module);
            }
        } else {
            //获取
            module = moduleCache.get(moduleName);
        }
        return module;
    }

    @Override
    public int getFeatureType() {
        return EDITOR_MODULE_IMAGE_CUSTOMIZER;
    }
}
