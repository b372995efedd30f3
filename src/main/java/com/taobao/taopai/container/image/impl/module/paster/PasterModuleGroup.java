/*
 * Builds the sticker group's two modules on request by tag, and passes stickers from any caller to
 * the overlay's view through a listener that the overlay fragment registers once its view exists.
 */
package com.taobao.taopai.container.image.impl.module.paster;

import com.taobao.taopai.business.image.edit.entities.Paster;
import com.taobao.taopai.container.module.CustomModule;
import com.taobao.taopai.container.module.CustomModuleGroup;

public class PasterModuleGroup extends CustomModuleGroup {
    /*
  贴纸组
 */

    private PasterOverlayModule overlayModule;

    private PasterPanelModule panelModule;


    private static final String panelTag = "Paster-panel";
    private static final String overlayTag = "Paster-overlay";


    @Override
    protected CustomModule createModule(String moduleTag) {
        // Each overlay request makes a new module and repoints overlayModule, while the panel
        // module is made once and reused.
        if (overlayTag.equals(moduleTag)) {
            overlayModule = new PasterOverlayModule();
            overlayModule.setModuleGroup(this);

            return overlayModule;
        }

        if (panelTag.equals(moduleTag)) {
            if (panelModule == null) {
                panelModule = new PasterPanelModule();
                panelModule.setPasterModuleGroup(this);
            }

            return panelModule;
        }

        // Any other tag yields no module.
        return null;
    }



    private IOverlayInterface overlayInterface;


    public void setOverlayInterface(IOverlayInterface overlayInterface) {
        this.overlayInterface = overlayInterface;
    }


    /**
     * Until a listener has been set, the sticker is dropped without notice.
     */
    public void addPaster(Paster paster) {
        if (overlayInterface != null) {
            overlayInterface.addPaster(paster);
        }
    }


    public interface IOverlayInterface {
        void addPaster(Paster paster);
    }



}
