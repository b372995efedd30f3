package com.taobao.idlefish.ui.switchs;

import com.taobao.idlefish.protocol.speedup.PIFSpeed;
import com.taobao.idlefish.xmc.XModuleCenter;

/**
 * The home fluency switch, read from the speed switches; off until they are ready.
 */
public class MainFluencySwitch {

    private static final MainFluencySwitch INSTANCE = new MainFluencySwitch();

    public static MainFluencySwitch getInstance() {
        return INSTANCE;
    }

    public boolean isSwitchOn() {
        if (!XModuleCenter.moduleReady(PIFSpeed.class)) {
            return false;
        }
        return XModuleCenter.moduleForProtocol(PIFSpeed.class).androidHomeFluencyOpt();
    }
}
