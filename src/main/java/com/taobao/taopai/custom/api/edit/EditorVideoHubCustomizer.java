/*
 * Serves video hub modules by name: subclasses implement loadModule, and getModule calls it only
 * on a cache miss, storing non-null results so repeated names return the same instance.
 */
package com.taobao.taopai.custom.api.edit;

import android.text.TextUtils;

import com.taobao.taopai.container.module.CustomModule;
import com.taobao.taopai.custom.api.TaopaiCustomizer;

import java.util.HashMap;

public abstract class EditorVideoHubCustomizer extends TaopaiCustomizer {
    public EditorVideoHubCustomizer() {
    }

    protected final HashMap<String, CustomModule> moduleCache = new HashMap<>();

    public abstract CustomModule loadModule(String moduleName);

    public final CustomModule getModule(String moduleName) {
        // Null or empty names return null before loadModule is reached, so implementations never
        // see them through this path.
        if (TextUtils.isEmpty(moduleName)) {
            return null;
        }
        final CustomModule module;
        if (!moduleCache.containsKey(moduleName)) {
            //创建
            module = loadModule(moduleName);
            // Skipping null keeps failed loads out of the cache, so the next call tries loadModule
            // again.
            if (module != null) {
                moduleCache.put(moduleName, module);
            }
        } else {
            //获取
            module = moduleCache.get(moduleName);
        }
        return module;
    }

    public static final String NAME_HUB = "customizer_hub";

    @Override
    public int getFeatureType() {
        return EDITOR_MODULE_VIDEO_HUB_CUSTOMIZER;
    }
}
