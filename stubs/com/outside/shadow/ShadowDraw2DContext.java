package com.outside.shadow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

/**
 * Stands in for the native 2D image drawer of the stage library
 * (com.taobao.taopai.opengl.Draw2DContext): keeps the output layout and counts the draws; nothing
 * is drawn.
 */
@Implements(className = "com.taobao.taopai.opengl.Draw2DContext", isInAndroidSdk = false)
public class ShadowDraw2DContext {

    @Implementation
    protected static long nInitialize(android.content.res.AssetManager assetManager) {
        return StageNodes.create("draw2d", null);
    }

    @Implementation
    protected static void nDispose(long ptr) {
        MediaHandles.remove(ptr);
    }

    @Implementation
    protected static void nDrawImage(long ptr, ByteBuffer buf) {
        StageNodes.Node node = StageNodes.get(ptr);
        Object count = node.get("drawCount");
        node.set("drawCount", null == count ? 1 : (Integer) count + 1);
    }

    @Implementation
    protected static void nSetOutputLayout(long ptr, int width, int height, int flag) {
        StageNodes.get(ptr).set("outputLayout", new int[] {width, height, flag});
    }
}
