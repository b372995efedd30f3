/*
 * Wraps a native face-action detector behind the handle held in nPtr. The constructor creates it,
 * update passes a ResourceView's storage buffer and element count to native code, and getFaceState
 * returns a per-face value whose bits isBitSet can test. A zero handle marks the closed state:
 * update and getFaceState throw IllegalStateException after close, and close can be called more
 * than once.
 */
package com.taobao.taopai.stage.content;

import java.io.Closeable;
import java.nio.ByteBuffer;

public class FaceActionDetector implements Closeable {

    public static boolean isBitSet(int value, int index) {
        return (1 << index & value) > 0;
    }

    private static native long nInitialize();

    private static native void nUpdate(long nPtr, ByteBuffer storage, int count);

    private static native int nGetFaceState(long nPtr, int faceIndex);

    private static native int nClose(long nPtr);

    private long nPtr;

    public FaceActionDetector() {
        this.nPtr = nInitialize();
    }

    private void checkNotClosed() {
        if (0 == nPtr) {
            throw new IllegalStateException();
        }
    }

    public void update(ResourceView actionMaps) {
        checkNotClosed();
        nUpdate(nPtr, actionMaps.getStorage(), actionMaps.getCount());
    }

    public int getFaceState(int faceIndex) {
        checkNotClosed();
        return nGetFaceState(nPtr, faceIndex);
    }

    @Override
    public void close() {
        if (0 != nPtr) {
            nClose(nPtr);
            nPtr = 0;
        }
    }
}
