/*
 * Wraps a native packet behind a long pointer: the constructor allocates it, getters read size,
 * flags, pts and dts through two index-keyed native accessors, and setData attaches a ByteBuffer
 * as its content. The last buffer passed to setData is also kept on the Java side, so getData
 * returns it without a native call and still works after close.
 */
package com.taobao.taopai.media.ff;

import java.io.Closeable;
import java.nio.ByteBuffer;

public class Packet implements Closeable {
    /**
     * Size and flags are read with nGetI, pts and dts with nGetJ, so the index values overlap
     * across the two groups.
     */
    private static final int INDEX_SIZE = 0;
    private static final int INDEX_FLAGS = 1;

    private static final int INDEX_PTS = 0;
    private static final int INDEX_DTS = 1;

    /**
     * Bits to test against getFlags, e.g. (getFlags() & AV_PKT_FLAG_KEY) != 0 for a key packet.
     */
    public static final int AV_PKT_FLAG_KEY = 0x0001;
    public static final int AV_PKT_FLAG_CORRUPT = 0x0002;

    private static native long nInitialize();
    private static native void nClose(long nPtr);
    private static native long nGetJ(long nPtr, int index);
    private static native int nGetI(long nPtr, int index);
    private static native void nSetContent(long nPtr, ByteBuffer data);

    /**
     * Referenced from Java as well, so the buffer stays reachable for as long as this Packet is.
     */
    private ByteBuffer data;

    /**
     * Package-visible so VideoEncoderContext can pass it to its native encode calls.
     */
    long nPtr;

    public Packet() {
        nPtr = nInitialize();
    }

    private void checkAlive() {
        if (0L == nPtr) {
            throw new IllegalStateException();
        }
    }

    /**
     * Frees the native packet at most once; the kept data buffer is not cleared.
     */
    public void close() {
        if (0L != nPtr) {
            nClose(nPtr);
            nPtr = 0L;
        }
    }

    @Override
    protected void finalize() {
        close();
    }

    public void setData(ByteBuffer data) {
        checkAlive();
        this.data = data;
        nSetContent(nPtr, data);
    }

    public ByteBuffer getData() {
        return data;
    }

    public long getPts() {
        checkAlive();
        return nGetJ(nPtr, INDEX_PTS);
    }

    public long getDts() {
        checkAlive();
        return nGetJ(nPtr, INDEX_DTS);
    }

    public int getSize() {
        checkAlive();
        return nGetI(nPtr, INDEX_SIZE);
    }

    public int getFlags() {
        checkAlive();
        return nGetI(nPtr, INDEX_FLAGS);
    }
}
