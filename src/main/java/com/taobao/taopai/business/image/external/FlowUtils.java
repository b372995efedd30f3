package com.taobao.taopai.business.image.external;

import com.taobao.taopai.business.image.Pissarro;

/**
 * Which flow the gallery runs in, read from the Pissarro config.
 */
public class FlowUtils {

    /** Picked images go on to editing. */
    public static boolean isFlowEnabled() {
        return Pissarro.getInstance().getConfig().isEditEnabled();
    }

    /** A single tapped image opens the editor directly. */
    public static boolean isEditFlow() {
        return isFlowEnabled() && Pissarro.getInstance().isSingleImageMode();
    }

    public static boolean isOnionFlow() {
        return Pissarro.getInstance().getConfig().isOnionEnabled();
    }

    /** Nothing may be picked. */
    public static boolean isFlowLimited() {
        return Pissarro.getInstance().getConfig().getMaxCount() <= 0;
    }
}
