/*
 * Connects the mosaic panel to the mosaic overlay. createModule builds both modules and gives each
 * a reference back to this group. The overlay fragment then registers an IOverlayInterface, and
 * the panel's reset, stroke width, undo and lock commands pass through it. Until an interface is
 * registered, reset, stroke width and undo are dropped, while locking is retried on a timer.
 */
package com.taobao.taopai.container.image.impl.module.mosaic;

import android.os.Handler;

import com.taobao.taopai.container.module.CustomModule;
import com.taobao.taopai.container.module.CustomModuleGroup;

public class MosaicModuleGroup extends CustomModuleGroup {

    private static final String MOSAIC_OVERLAY_TAG = "Mosaic-overlay";
    private static final String MOSAIC_PANEL_TAG = "Mosaic-panel";
    /**
     * Set by the overlay fragment for the page being shown; a later registration replaces an
     * earlier one.
     */
    private IOverlayInterface overlayInterface;
    private MosaicOverlayModule overlayModule;
    private MosaicPannelModule pannelModule;

    @Override
    protected CustomModule createModule(String moduleTag) {
        if (MOSAIC_OVERLAY_TAG.equals(moduleTag)) {
            // Each overlay request builds a new module, while the panel module below is created
            // once and reused.
            overlayModule = new MosaicOverlayModule();
            overlayModule.setModuleGroup(this);
            return overlayModule;
        } else if (MOSAIC_PANEL_TAG.equals(moduleTag)) {
            if (pannelModule == null) {
                pannelModule = new MosaicPannelModule();
                pannelModule.setModuleGroup(this);

            }
            return pannelModule;
        } else {
            return null;
        }

    }


    public void setOverlayInterface(IOverlayInterface overlayInterface) {
        this.overlayInterface = overlayInterface;
    }

    public void resetCurrent() {
       if(overlayInterface != null) {
           overlayInterface.resetCurrent();
       }
    }

    public void setStrokeWidth(int strokeWidth) {
        if(overlayInterface != null) {
            overlayInterface.setStrokeWidth(strokeWidth);
        }
    }

    public void undo(){
        if(overlayInterface != null) {
            overlayInterface.undo();
        }
    }

    /**
     * Posts to a Handler bound to the calling thread's Looper and checks again every 150 ms, so
     * the lock state still arrives if the overlay registers after this call.
     */
    public void setLockedDelayed(final boolean locked) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(overlayInterface != null) {
                    overlayInterface.locked(locked);
                } else {
                    // Overlay not registered yet, try again later
                    setLockedDelayed(locked);
                }
            }
        },150);
    }

    public interface IOverlayInterface {

        void resetCurrent();

        void locked(boolean locked);

        void setStrokeWidth(int strokeWidth);

        void undo();
    }

}
