package com.taobao.taopai.stage.fx;

import android.graphics.Bitmap;

/**
 * Native factories of the stage's built-in shader effects.
 */
class NativeShaderEffects {

    /**
     * @return the native effect made from a white texture and four shader sources
     */
    static native long nCreateBeautifierShaper(Bitmap whiteTexture, byte[] externalCopyShader,
            byte[] meanBlurShader, byte[] meanBlurVarianceShader, byte[] blendSharpenShader);
}
