/*
 * Builds the two graffiti modules, an overlay and a panel, by tag, and relays commands from the
 * panel to the overlay. The overlay's fragment registers an IOverlayInterface here, and the
 * panel's fragment calls setColor, undo, resetCurrent and lockOverlay on this group. Every relay
 * method except lockOverlay silently does nothing while no interface is registered.
 */
package com.taobao.taopai.container.image.impl.module.graffiti;

import android.os.Handler;

import com.taobao.taopai.container.module.CustomModule;
import com.taobao.taopai.container.module.CustomModuleGroup;

public class GraffitiModuleGroup extends CustomModuleGroup {


    private static final String OVERLAY_TAG = "Graffiti-overlay";
    private static final String PANEL_TAG = "Graffiti-panel";


    private GraffitiOverlayModule overlayModule;
    private GraffitiPannelModule panelModule;


    @Override
    protected CustomModule createModule(String moduleTag) {
        // A new overlay module is built on every request for the overlay tag and replaces the
        // field. The panel module is built once and reused. Any other tag returns null.
        if (OVERLAY_TAG.equals(moduleTag)) {
            overlayModule = new GraffitiOverlayModule();
            overlayModule.setGroup(this);
            return overlayModule;
        } else if (PANEL_TAG.equals(moduleTag)) {
            if (panelModule == null) {
                panelModule = new GraffitiPannelModule();
                panelModule.setGroup(this);
            }
            return panelModule;
        }

        return null;
    }


    /**
     * Set by whichever overlay fragment's page matches the editor's current page; a later
     * registration replaces an earlier one.
     */
    IOverlayInterface overlayInterface;

    public void setOverlayInterface(IOverlayInterface overlayInterface) {
        this.overlayInterface = overlayInterface;
    }

    public interface IOverlayInterface {
        void resetCurrent();

        void setColor(int color);

        void undo();

        void locked(boolean locked);
    }


    // Retries until the overlay has registered its interface
    public void lockOverlay(final boolean locked) {
        // new Handler() is bound to the calling thread's Looper, so each check runs on that
        // thread. The check reposts itself every 150 ms until an interface is present.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (overlayInterface != null) {
                    overlayInterface.locked(locked);
                } else {
                    lockOverlay(locked);
                }
            }
        }, 150);

    }

    public void resetCurrent() {
        if (overlayInterface != null) {
            overlayInterface.resetCurrent();
        }
    }

    public void setColor(int color) {
        if (overlayInterface != null) {
            overlayInterface.setColor(color);
        }
    }

    public void undo() {
        if (overlayInterface != null) {
            overlayInterface.undo();
        }
    }
}
