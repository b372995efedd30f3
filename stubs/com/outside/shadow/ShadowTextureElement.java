package com.outside.shadow;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native image node (com.taobao.taopai.stage.TextureElement): keeps its texture,
 * bitmap (a copy, since callers recycle theirs), bitmap path, alpha and ready state. A node with
 * none of these asks its Java peer for content when the stage reaches it (see ShadowStage).
 */
@Implements(className = "com.taobao.taopai.stage.TextureElement", isInAndroidSdk = false)
public class ShadowTextureElement {

    @Implementation
    protected static long nInitialize(com.taobao.taopai.stage.TextureElement peer) {
        return StageNodes.create("texture", peer);
    }

    @Implementation
    protected static void nSetTexture(long ptr, int target, int texture, float[] matrix, boolean preMulAlpha) {
        StageNodes.get(ptr).set("texture", new Object[] {target, texture, null != matrix ? matrix.clone() : null, preMulAlpha});
    }

    @Implementation
    protected static void nSetReadyState(long ptr, boolean enabled) {
        StageNodes.get(ptr).set("ready", enabled);
    }

    @Implementation
    protected static void nSetBitmapPath(long ptr, String path) {
        StageNodes.get(ptr).set("bitmapPath", path);
    }

    @Implementation
    protected static void nSetAlpha(long ptr, float alpha) {
        StageNodes.get(ptr).set("alpha", alpha);
    }

    @Implementation
    protected static void nSetBitmap(long ptr, Bitmap bitmap) {
        Bitmap copy = null;
        if (null != bitmap && !bitmap.isRecycled()) {
            copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        StageNodes.get(ptr).set("bitmap", copy);
    }

    /**
     * The node has something to draw.
     */
    static boolean hasContent(StageNodes.Node node) {
        return null != node.get("bitmap") || null != node.get("bitmapPath") || null != node.get("texture");
    }
}
