/*
 * Owns one native drawing context: draw passes a parameter buffer to it, and close releases it
 * once and zeroes the handle, after which draw throws NullPointerException. A context collected
 * without close is reported to the tracker as a leak, not freed.
 */
package com.taobao.tixel.graphics.opengl;

import com.taobao.taopai.tracking.Tracker;

import java.nio.ByteBuffer;

public class NativeDraw2DContext extends Draw2DContext
{
    private long nPtr;

    private final Tracker tracker;

    NativeDraw2DContext(long nPtr, Tracker tracker) {
        this.nPtr = nPtr;
        this.tracker = tracker;
    }

    private void mutationGuard() {
        if (0 == nPtr) {
            throw new NullPointerException();
        }
    }

    @Override
    public void close() {
        // Zeroing the handle after dispose makes a second close a no-op.
        if (0 != this.nPtr) {
            nDispose(nPtr);
            this.nPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        if (0 != this.nPtr) {
            this.tracker.reportLeak(this);
        }
    }

    @Override
    public void draw(ByteBuffer param) {
        mutationGuard();

        nDoDrawRect(nPtr, param);
    }

    private static native void nDispose(long nPtr);

    static private native void nDoDrawRect(long nPtr, ByteBuffer ptr);
}
