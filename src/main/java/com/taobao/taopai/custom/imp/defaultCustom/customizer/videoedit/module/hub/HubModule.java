package com.taobao.taopai.custom.imp.defaultCustom.customizer.videoedit.module.hub;

import com.taobao.taopai.container.module.CustomModule;
import com.taobao.taopai.container.module.fragment.CustomFragment;

/**
 * The video editor's hub: the tool bar that opens the editor's modules.
 */
public class HubModule extends CustomModule {
    @Override
    protected CustomFragment createFragment() {
        return new HubFragment();
    }
}
