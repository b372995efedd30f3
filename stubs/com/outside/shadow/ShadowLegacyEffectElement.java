package com.outside.shadow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native built-in effect node (com.taobao.taopai.stage.LegacyEffectElement):
 * keeps the effect id.
 */
@Implements(className = "com.taobao.taopai.stage.LegacyEffectElement", isInAndroidSdk = false)
public class ShadowLegacyEffectElement {

    @Implementation
    protected static long nInitialize() {
        return StageNodes.create("effect", null);
    }

    @Implementation
    protected static void nSetEffect(long ptr, int effectId) {
        StageNodes.get(ptr).set("effect", effectId);
    }
}
