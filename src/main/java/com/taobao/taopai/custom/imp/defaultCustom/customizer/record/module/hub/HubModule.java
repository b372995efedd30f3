/*
 * Capture module for the hub screen: it keeps the name, params, recorder model and editor session
 * in its base class. When asked for its tool UI it returns a fresh HubFragment, which reads those
 * fields back through its module.
 */
package com.taobao.taopai.custom.imp.defaultCustom.customizer.record.module.hub;

import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.record.RecorderModel;
import com.taobao.taopai.container.edit.MediaEditorSession;
import com.taobao.taopai.container.record.module.MediaCaptureModule;
import com.taobao.taopai.container.record.module.MediaCaptureToolFragment;

public class HubModule extends MediaCaptureModule {
    public HubModule(String name, TaopaiParams taopaiParams, RecorderModel recorderModel, MediaEditorSession editorSession) {
        super(name, taopaiParams, recorderModel, editorSession);
    }

    @Override
    protected MediaCaptureToolFragment createToolFragment() {
        return new HubFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
