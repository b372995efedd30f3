/*
 * Opens a native I/O context either from a URL or path or from a ParcelFileDescriptor, and the
 * constructor fails when the native call returns 0: IOException for a path, OutOfMemoryError for a
 * descriptor. takeOwnership hands the raw pointer to a single holder, yet close here still frees
 * the native context and closes the descriptor. finalize either closes or, when the top flag bit
 * is set, only reports a leak through the Tracker.
 */
package com.taobao.taopai.media.ff;

import android.os.ParcelFileDescriptor;

import com.taobao.taopai.tracking.Tracker;

import java.io.Closeable;
import java.io.IOException;

/**
 * keep an {@code AVIOContext}
 * {@code IOContext} holds an {@code AVIOContext} and, when opened from a descriptor, its {@link ParcelFileDescriptor}.
 */
public class IOContext implements Closeable {
    private long nPtr;
    private final Tracker tracker;

    /**
     * Set once by takeOwnership and never cleared.
     */
    private Object owner;

    // for open file descriptor only
    private final ParcelFileDescriptor descriptor;

    private final int flags;

    public IOContext(String url, boolean writable, Tracker tracker, int flags) throws IOException {
        this.nPtr = nInitializePath(url, writable);
        if (0L == nPtr) {
            throw new IOException("failed to open " + url);
        }
        this.descriptor = null;
        this.flags = flags;
        this.tracker = tracker;
    }

    public IOContext(ParcelFileDescriptor descriptor, boolean writable, Tracker tracker, int flags)
        throws OutOfMemoryError {
        this.nPtr = nInitializeFileDescriptor(descriptor.getFd(), writable);
        if (0L == nPtr) {
            throw new OutOfMemoryError();
        }
        this.descriptor = descriptor;
        this.tracker = tracker;
        this.flags = flags;
    }

    /**
     * Because the owner is never reset, a second call throws even for the same holder; the
     * returned pointer is valid only until close.
     */
    public long takeOwnership(Object holder) {
        if (null != this.owner) {
            throw new IllegalStateException("already owned by " + this.owner);
        }
        this.owner = holder;
        return this.nPtr;
    }

    /**
     * The native context is freed at most once; the descriptor is closed on each call and its
     * IOException is ignored.
     */
    public void close() {
        if (0L != this.nPtr) {
            nClose(this.nPtr);
            this.nPtr = 0L;
        }

        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException e) {
            }
        }
    }

    @Override
    protected void finalize() {
        // the highest flag bit asks to report a leak instead of closing
        if ((flags & 0x80000000) != 0) {
            // Nothing is freed in this branch, e.g. flags 0x80000000 with a nonzero pointer only
            // report a RuntimeException naming this object.
            if (0L != this.nPtr) {
                tracker.reportThrowable(new RuntimeException("LEAK " + this));
            }
        } else {
            close();
        }
    }

    private static native long nInitializePath(String url, boolean writable);
    private static native long nInitializeFileDescriptor(int descriptor, boolean writable);
    private static native void nClose(long nPtr);
}
