/*
 * Creates the built-in editor module groups by name. The constructor fills a set with the five
 * supported names, and createModuleGroup maps each of those names to a group object. Callers can
 * check getSupportedModuleGroupNames before asking for a group.
 */
package com.taobao.taopai.container.edit.impl;

import com.taobao.taopai.container.edit.impl.modules.cut.CutModuleGroup;
import com.taobao.taopai.container.edit.impl.modules.effect.EffectModuleGroup;
import com.taobao.taopai.container.edit.impl.modules.filter.FilterModuleGroup;
import com.taobao.taopai.container.edit.impl.modules.music.MusicModuleGroup;
import com.taobao.taopai.container.edit.impl.modules.textlabel.TextLabelModuleGroup;
import com.taobao.taopai.container.edit.module.IModuleFactory;
import com.taobao.taopai.container.module.CustomModuleGroup;

import java.util.HashSet;
import java.util.Set;

public final class BuildInModuleFactory implements IModuleFactory {
    private final HashSet<String> moduleNames = new HashSet<>();

    public BuildInModuleFactory() {
        moduleNames.add("Cut");
        moduleNames.add("Music");
        moduleNames.add("Label");
        moduleNames.add("Filter");
        moduleNames.add("Effect");
    }

    @Override
    public CustomModuleGroup createModuleGroup(String name) {
        // A new group object is built on each call. The literal is the receiver of equals, so a
        // null or unknown name falls through to the null return instead of throwing.
        if ("Cut".equals(name))
            return new CutModuleGroup();
        else if ("Music".equals(name))
            return new MusicModuleGroup();
        else if ("Label".equals(name))
            return new TextLabelModuleGroup();
        else if ("Filter".equals(name))
            return new FilterModuleGroup();
        else if ("Effect".equals(name))
            return new EffectModuleGroup();

        return null;
    }

    @Override
    public Set<String> getSupportedModuleGroupNames() {
        // The same set instance is returned on every call.
        return moduleNames;
    }
}
