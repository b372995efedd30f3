/*
 * Supplies the built-in image-editing module groups. A fixed set of seven names is advertised
 * through getSupportedModuleGroupNames, and createModuleGroup turns one of those names into a new
 * instance of the matching group class. EditorImageModuleManager registers this factory, so each
 * advertised name is routed back here for creation.
 */
package com.taobao.taopai.container.image;

import com.taobao.taopai.container.edit.impl.modules.filter.FilterModuleGroup;
import com.taobao.taopai.container.edit.module.IModuleFactory;
import com.taobao.taopai.container.image.impl.module.crop.CropModuleGroup;
import com.taobao.taopai.container.image.impl.module.edit.EditModuleGroup;
import com.taobao.taopai.container.image.impl.module.graffiti.GraffitiModuleGroup;
import com.taobao.taopai.container.image.impl.module.mosaic.MosaicModuleGroup;
import com.taobao.taopai.container.image.impl.module.paster.PasterModuleGroup;
import com.taobao.taopai.container.image.impl.module.tag.TagModuleGroup;
import com.taobao.taopai.container.module.CustomModuleGroup;

import java.util.HashSet;
import java.util.Set;

public class BuildImageInModuleFactory implements IModuleFactory {

    /**
     * Filled once in the constructor. getSupportedModuleGroupNames returns this set itself, so any
     * change a caller makes to it changes what this factory advertises.
     */
    private final HashSet<String> supportedNames = new HashSet<>();

    /**
     * These strings must match the checks in createModuleGroup exactly. A name added only here
     * would be advertised, but createModuleGroup would return null for it.
     */
    public BuildImageInModuleFactory() {
        supportedNames.add("Filter");
        supportedNames.add("Graffiti");
        supportedNames.add("Mosaic");
        supportedNames.add("Edit");
        supportedNames.add("Crop");
        supportedNames.add("Paster");
        supportedNames.add("Tag");
    }

    @Override
    public CustomModuleGroup createModuleGroup(String name) {
        if ("Filter".equals(name)) {
            return new FilterModuleGroup();
        }else if ("Graffiti".equals(name)) {
            return new GraffitiModuleGroup();
        }else if ("Mosaic".equals(name)) {
            return new MosaicModuleGroup();
        }else if ("Edit".equals(name)) {
            return new EditModuleGroup();
        }else if ("Crop".equals(name)) {
            return new CropModuleGroup();
        }else if ("Paster".equals(name)) {
            return new PasterModuleGroup();
        }else if ("Tag".equals(name)) {
            return new TagModuleGroup();

        }
        return null;
    }

    @Override
    public Set<String> getSupportedModuleGroupNames() {
        return supportedNames;
    }
}
