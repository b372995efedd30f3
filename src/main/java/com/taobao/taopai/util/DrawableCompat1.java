package com.taobao.taopai.util;

import android.graphics.Rect;
import android.graphics.drawable.LayerDrawable;

/**
 * Layer lookups of LayerDrawable that work the same on every platform level.
 */
public class DrawableCompat1 {

    /**
     * The index of the layer with the given id, or -1.
     */
    public static int findLayerIndexById(LayerDrawable layer, int id) {
        for (int i = 0, n = layer.getNumberOfLayers(); i < n; i++) {
            if (layer.getId(i) == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Makes changed layer insets take effect: the layers are placed again in the current bounds.
     */
    public static void refreshLayers(LayerDrawable layer) {
        Rect bounds = layer.copyBounds();
        layer.setBounds(bounds.left, bounds.top, bounds.right + 1, bounds.bottom);
        layer.setBounds(bounds);
        layer.invalidateSelf();
    }
}
