package com.taobao.taopai.container.plugin.imp.editPlugin;

import com.taobao.taopai.business.image.edit.view.CompatViewPager;
import com.taobao.taopai.container.plugin.IPlugin;

/**
 * Locks the image editor's page swiping while a module edits the page (payload true), and unlocks
 * it (false).
 */
public class IEViewPagerLockPlugin implements IPlugin {
    private final CompatViewPager viewPager;

    public IEViewPagerLockPlugin(CompatViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void excute(Object data, PluginCallback callback) {
        if (viewPager != null && data instanceof Boolean) {
            viewPager.setLocked((Boolean) data);
        }
    }

    @Override
    public String getName() {
        return "plugin_viewpager_lock";
    }
}
