package com.outside.shadow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native colour lookup node (com.taobao.taopai.stage.ColorPaletteElement):
 * keeps the palette path, its grid and the weight.
 */
@Implements(className = "com.taobao.taopai.stage.ColorPaletteElement", isInAndroidSdk = false)
public class ShadowColorPaletteElement {

    @Implementation
    protected static long nInitialize() {
        return StageNodes.create("colorPalette", null);
    }

    @Implementation
    protected static void nSetColorPalettePath(long nPtr, String resourcePath, int gridWidth, int gridHeight,
                                               int axis, int origin) {
        StageNodes.Node node = StageNodes.get(nPtr);
        node.set("colorPalettePath", resourcePath);
        node.set("grid", new int[] {gridWidth, gridHeight, axis, origin});
    }

    @Implementation
    protected static void nSetWeight(long nPtr, float value) {
        StageNodes.get(nPtr).set("weight", value);
    }
}
