package com.outside.shadow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native shader pass node (com.taobao.taopai.stage.ShaderEffectElement): keeps
 * the bound effect and its float parameters.
 */
@Implements(className = "com.taobao.taopai.stage.ShaderEffectElement", isInAndroidSdk = false)
public class ShadowShaderEffectElement {

    @Implementation
    protected static long nInitialize() {
        return StageNodes.create("shaderEffect", null);
    }

    @Implementation
    protected static void nSetEffect(long ptr, long effectPtr) {
        StageNodes.get(ptr).set("effect", effectPtr);
    }

    @Implementation
    protected static void nSetParameter1f(long ptr, int index, float value) {
        StageNodes.get(ptr).set("parameter" + index, value);
    }
}
