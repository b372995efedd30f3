package com.outside.shadow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the natives of the stage's node base (com.taobao.taopai.stage.Element): geometry,
 * visibility, time range and the child list are kept in StageNodes.
 */
@Implements(className = "com.taobao.taopai.stage.Element", isInAndroidSdk = false)
public class ShadowElement {

    @Implementation
    protected static void nSetX(long nPtr, float x) {
        StageNodes.get(nPtr).x = x;
    }

    @Implementation
    protected static void nSetY(long nPtr, float y) {
        StageNodes.get(nPtr).y = y;
    }

    @Implementation
    protected static void nSetWidth(long nPtr, float width) {
        StageNodes.get(nPtr).width = width;
    }

    @Implementation
    protected static void nSetHeight(long nPtr, float height) {
        StageNodes.get(nPtr).height = height;
    }

    @Implementation
    protected static void nSetVisible(long nPtr, boolean visible) {
        StageNodes.get(nPtr).visible = visible;
    }

    @Implementation
    protected static void nSetInPoint(long nPtr, float time) {
        StageNodes.get(nPtr).inPoint = time;
    }

    @Implementation
    protected static void nSetOutPoint(long nPtr, float time) {
        StageNodes.get(nPtr).outPoint = time;
    }

    @Implementation
    protected static boolean nAppendChild(long nPtr, long newChildNPtr) {
        return StageNodes.append(nPtr, newChildNPtr);
    }

    @Implementation
    protected static boolean nDispose(long nPtr) {
        return StageNodes.dispose(nPtr);
    }

    @Implementation
    protected static boolean nRemoveChild(long nPtr, long removeChildNPtr) {
        return StageNodes.remove(nPtr, removeChildNPtr);
    }
}
