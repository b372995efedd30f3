/*
 * Concatenates segments of media files into one output file through a native object.
 * MediaJobCompat drives it in this order: configure with a reference file, then appendSegment once
 * per segment with its in point, out point and start time, then finish, then close to release the
 * handle. Calls after close throw IllegalStateException. Negative native codes are rethrown as
 * PlatformIOException carrying the code.
 */
package com.taobao.taopai.media;

import com.taobao.tixel.api.exception.PlatformIOException;

import java.io.Closeable;
import java.io.IOException;

/**
 * Joins media segments using a native muxer.
 */
public class NativeMediaJoiner implements Closeable {
    private /* native */ long nPtr;

    public NativeMediaJoiner(String path) throws IOException {
        // getClass() serves as a null check: a null path throws NullPointerException before
        // reaching native code.
        path.getClass();
        this.nPtr = nInitialize(path);
        // A 0 handle means the native side could not create the output.
        if (0L == nPtr) {
            throw new IOException("failed to create output: " + path);
        }
    }

    private static native long nInitialize(String path);

    private static native void nClose(long nPtr);

    private static native int nConfigure(long nPtr, String path);

    private static native int nAppend(long nPtr, String path, long inPoint, long outPoint, long startTime);

    private static native int nFinish(long nPtr);

    public void appendSegment(String path, long inPoint, long outPoint, long startTime) throws IOException {
        if (0L == nPtr) {
            throw new IllegalStateException();
        }
        path.getClass();
        final int r = nAppend(nPtr, path, inPoint, outPoint, startTime);
        if (r < 0) {
            throw new PlatformIOException("failed to append: " + r, r);
        }
    }

    @Override
    public void close() {
        if (0L == nPtr) {
            return ;
        }

        nClose(nPtr);
        nPtr = 0L;
    }

    @Override
    protected void finalize() {
        // Finalization closes a joiner that was never closed; close returns at once when the
        // handle is already 0.
        close();
    }

    public void finish() throws IOException {
        if (0L == nPtr) {
            throw new IllegalStateException();
        }
        final int r = nFinish(nPtr);
        if (r < 0) {
            throw new PlatformIOException("failed to finish: " + r, r);
        }
    }

    public void configure(String path) throws IOException {
        if (0L == nPtr) {
            throw new IllegalStateException();
        }
        path.getClass();
        final int r = nConfigure(nPtr, path);
        if (r < 0) {
            throw new PlatformIOException("failed to configure: " + r, r);
        }
    }
}
