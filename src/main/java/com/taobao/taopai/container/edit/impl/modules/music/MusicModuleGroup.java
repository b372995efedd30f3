/*
 * Supplies the music panel to the module container. The type "Music-panel" lazily builds one
 * MusicPanelFragmentModule and then returns that same instance each time. Any other type gets
 * null.
 */
package com.taobao.taopai.container.edit.impl.modules.music;

import com.taobao.taopai.container.module.CustomModule;
import com.taobao.taopai.container.module.CustomModuleGroup;

public final class MusicModuleGroup extends CustomModuleGroup {
    private MusicPanelFragmentModule musicPanelModule;

    private static final String MUSIC_PANEL_KEY = "Music-panel";

    @Override
    protected CustomModule createModule(String type) {
        if (MUSIC_PANEL_KEY.equals(type)) {
            if (musicPanelModule == null) {
                musicPanelModule = new MusicPanelFragmentModule();
            }
            return musicPanelModule;
        }
        return null;
    }
}
