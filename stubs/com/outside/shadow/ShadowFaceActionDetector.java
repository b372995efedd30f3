package com.outside.shadow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

/**
 * Stands in for the native face action detector (com.taobao.taopai.stage.content.FaceActionDetector):
 * keeps the face count of the last update; with no detector here, no face shows an action.
 */
@Implements(className = "com.taobao.taopai.stage.content.FaceActionDetector", isInAndroidSdk = false)
public class ShadowFaceActionDetector {

    @Implementation
    protected static long nInitialize() {
        return StageNodes.create("faceActionDetector", null);
    }

    @Implementation
    protected static void nUpdate(long nPtr, ByteBuffer storage, int count) {
        StageNodes.get(nPtr).set("faceCount", count);
    }

    @Implementation
    protected static int nGetFaceState(long nPtr, int faceIndex) {
        return 0;
    }

    @Implementation
    protected static int nClose(long nPtr) {
        MediaHandles.remove(nPtr);
        return 0;
    }
}
