package com.outside.shadow;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native shader effect factory (com.taobao.taopai.stage.fx.NativeShaderEffects):
 * an effect is a node keeping its shader sources; nothing is compiled.
 */
@Implements(className = "com.taobao.taopai.stage.fx.NativeShaderEffects", isInAndroidSdk = false)
public class ShadowNativeShaderEffects {

    @Implementation
    protected static long nCreateBeautifierShaper(Bitmap whiteTexture, byte[] externalCopyShader,
            byte[] meanBlurShader, byte[] meanBlurVarianceShader, byte[] blendSharpenShader) {
        long handle = StageNodes.create("beautifierShaper", null);
        StageNodes.get(handle).set("shaders",
                new byte[][] {externalCopyShader, meanBlurShader, meanBlurVarianceShader, blendSharpenShader});
        return handle;
    }
}
