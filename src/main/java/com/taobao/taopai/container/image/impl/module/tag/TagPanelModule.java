/*
 * Carries the TagModuleGroup link, set when the group first creates this cached and reused module,
 * and creates TagPanelFragment as its view.
 */
package com.taobao.taopai.container.image.impl.module.tag;

import com.taobao.taopai.container.module.CustomModule;
import com.taobao.taopai.container.module.fragment.CustomFragment;

public class TagPanelModule extends CustomModule {
    private TagModuleGroup tagModuleGroup;

    public TagModuleGroup getTagModuleGroup() {
        return tagModuleGroup;
    }

    public void setTagModuleGroup(TagModuleGroup tagModuleGroup) {
        this.tagModuleGroup = tagModuleGroup;
    }

    @Override
    protected CustomFragment createFragment() {
        return new TagPanelFragment();
    }
}
