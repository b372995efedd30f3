/*
 * Builds the tag overlay module and the tag panel module by key, and relays tag changes to the
 * overlay: a caller invokes addorUpdateTag, and the group forwards it to whichever
 * IOverlayInterface the overlay fragment has registered.
 */
package com.taobao.taopai.container.image.impl.module.tag;

import com.taobao.taopai.business.image.edit.tag.Tag;
import com.taobao.taopai.container.module.CustomModule;
import com.taobao.taopai.container.module.CustomModuleGroup;

public class TagModuleGroup extends CustomModuleGroup {
    private IOverlayInterface overlayInterface;
    private final static String TAG_OVERLAY_KEY = "Tag-overlay";
    private final static String TAG_PANEL_KEY = "Tag-panel";

    private TagOverlayModule overlayModule;
    private TagPanelModule panelModule;

    @Override
    protected CustomModule createModule(String key) {
        // Each overlay request builds a fresh module and replaces the stored one, while the panel
        // module is built once and reused on later requests.
        if (TAG_OVERLAY_KEY.equals(key)){
            overlayModule = new TagOverlayModule();
            overlayModule.setTagModuleGroup(this);
            return overlayModule;
        } if (TAG_PANEL_KEY.equals(key)){
            if (panelModule == null) {
                panelModule = new TagPanelModule();
                panelModule.setTagModuleGroup(this);
            }
            return panelModule;
        }
        // Any other key yields null.
        return null;
    }

    public void setOverlayInterface(IOverlayInterface overlayInterface){
        this.overlayInterface = overlayInterface;
    }

    public void addorUpdateTag(String action, Tag tag){
        // If no overlay is registered yet, the call is dropped; TagOverlayFragment registers
        // itself in onViewCreated.
        if (overlayInterface != null){
            overlayInterface.addorUpdateTag(action, tag);
        }
    }

    public interface IOverlayInterface {
        void addorUpdateTag(String action, Tag tag);
    }
}
