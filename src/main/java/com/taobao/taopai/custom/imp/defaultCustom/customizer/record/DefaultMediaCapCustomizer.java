/*
 * Supplies capture modules to the recording container. createModule builds a HubModule for the one
 * name it recognises and hands it the inherited params, recorder model and editor session. The
 * reset, params-change and binding hooks add nothing beyond the base class.
 */
package com.taobao.taopai.custom.imp.defaultCustom.customizer.record;

import com.taobao.taopai.container.plugin.IPlugin;
import com.taobao.taopai.container.record.module.IMediaCaptureModule;
import com.taobao.taopai.custom.api.record.MediaCaptureCustomizer;
import com.taobao.taopai.custom.imp.defaultCustom.customizer.record.module.hub.HubModule;

import java.util.List;

public class DefaultMediaCapCustomizer extends MediaCaptureCustomizer {
    @Override
    protected void onParamsChanged() {

    }

    @Override
    protected void onReset() {

    }

    @Override
    public List<IPlugin> getPlugins() {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public IMediaCaptureModule createModule(String moduleName) {
        // Any name other than "customizer_hub" yields null, and a null name throws
        // NullPointerException, as any switch on a String does.
        switch (moduleName) {
        case "customizer_hub":
            return new HubModule(moduleName, taopaiParams, recorderModel, editorSession);
        }
        return null;
    }

    @Override
    protected void onModuleBound(IMediaCaptureModule module) {
        super.onModuleBound(module);
    }
}
