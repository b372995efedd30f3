/*
 * Gives the video editor hub its modules by name: "customizer_hub" creates a new HubModule each
 * time it is asked for, and any other name gets null. getName returns null.
 */
package com.taobao.taopai.custom.imp.defaultCustom.customizer.videoedit;

import com.taobao.taopai.container.module.CustomModule;
import com.taobao.taopai.custom.api.edit.EditorVideoHubCustomizer;
import com.taobao.taopai.custom.imp.defaultCustom.customizer.videoedit.module.hub.HubModule;

public class DefaultVideoEditorCustomizer extends EditorVideoHubCustomizer {
    @Override
    protected void onParamsChanged() {

    }

    @Override
    public CustomModule loadModule(String name) {
        CustomModule module = null;
        switch (name) {
            case "customizer_hub":
                module = new HubModule();
                break;
        }
        return module;
    }

    @Override
    public String getName() {
        return null;
    }
}
