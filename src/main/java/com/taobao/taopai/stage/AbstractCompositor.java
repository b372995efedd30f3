/*
 * Abstract base that joins the Composition0 and Compositor contracts. Subclasses implement realize
 * and unrealize, the output mode, and createExtension, which hands the factory an ExtensionHost
 * and returns the extension it builds.
 */
package com.taobao.taopai.stage;

import android.text.TextUtils;

import com.taobao.orange.OrangeConfig;
import com.taobao.taopai.business.session.Composition0;

public abstract class AbstractCompositor implements Composition0, Compositor {

    public static final int SUPPORTED_CONTENT_BIT_SET = 3535;


    public abstract void realize();

    public abstract void unrealize();

    public abstract void setOutputMode(int mode);

    /**
     * Reads the remote config switch; enabled when it is unset or "true".
     */
    public static boolean isRaceCompositorEnabled() {
        String useRaceCompositorImpl = OrangeConfig.a().getConfig("taopai", "useRaceCompositorImpl", "");
        // TextUtils.equals is case-sensitive, so a value such as "TRUE" or "True" turns the switch
        // off.
        return TextUtils.isEmpty(useRaceCompositorImpl) || TextUtils.equals(useRaceCompositorImpl, "true");
    }

    @Override
    @Deprecated
    public abstract void setVideoFrame(int frameWidth, int frameHeight);

    public abstract <T extends AbstractExtension> T createExtension(ObjectFactory1<ExtensionHost, T> factory);
}
