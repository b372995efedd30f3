/*
 * Java front end to a native 2D drawer chosen by version. The constructor fetches the native
 * instance and the minimum parameter-set size. createParameterSet allocates a direct buffer
 * aligned as the native side asks, and the set* methods write rectangles, layouts and texture data
 * into such a buffer. newContext builds a native context around a buffer from the supplier, and
 * the resulting NativeDraw2DContext draws from a filled parameter buffer.
 */
package com.taobao.tixel.graphics.opengl;

import android.support.annotation.NonNull;

import com.taobao.retrovk.opengl.ShaderCapability;
import com.taobao.taopai.tracking.Tracker;
import com.taobao.tixel.graphics.color.ColorDescription;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;

public class NativeDraw2D implements Draw2D
{
    public final static int VERSION_1 = 1;

    static private final int LAYOUT_FLAG_A = 1;
    /**
     * Key for nQueryInteger that asks for the minimum parameter-set size in bytes; QUERY_ALIGNMENT
     * asks for the required address alignment.
     */
    static private final int QUERY_PARAMETER_SET_SIZE = 1 << 1;

    /**
     * Mode values telling nSetRectF which rectangle in the parameter set to write.
     */
    static private final int RECT_DST = 0x01;
    static private final int RECT_SRC = 0x02;

    static private final int QUERY_ALIGNMENT = 3;

    private final Callable<ByteBuffer> bufferSupplier;
    private final long nPtr;
    private final int capability;
    /**
     * Read once at construction; checkBuffer rejects any buffer with a smaller capacity.
     */
    private final int minBufferSize;
    private final Tracker tracker;

    /**
     * Throws NullPointerException for a null supplier, and IllegalArgumentException when the
     * native side returns 0, meaning no instance, for the version.
     */
    public NativeDraw2D(@NonNull Callable<ByteBuffer> bufferSupplier, int version, @ShaderCapability int capability, @NonNull Tracker tracker) {
        if (null == bufferSupplier) {
            throw new NullPointerException();
        }

        this.nPtr = nGetInstance(version);
        if (0 == this.nPtr) {
            throw new IllegalArgumentException();
        }

        this.tracker = tracker;
        this.bufferSupplier = bufferSupplier;
        this.capability = capability;
        this.minBufferSize = nQueryInteger(this.nPtr, QUERY_PARAMETER_SET_SIZE);
    }

    /**
     * Compares capacity, not remaining space, so the buffer's position and limit play no part.
     */
    private void checkBuffer(ByteBuffer buffer) {
        if (null == buffer) {
            throw new NullPointerException();
        }
        if (buffer.capacity() < minBufferSize) {
            throw new BufferOverflowException();
        }
    }

    /**
     * A supplier that throws is reported to the tracker and yields null, so callers of
     * createContext must handle null. A supplier that returns null throws NullPointerException
     * instead, and a native result of 0 is raised as OutOfMemoryError.
     */
    public NativeDraw2DContext newContext() {
        ByteBuffer buffer;
        try {
            buffer = bufferSupplier.call();
        } catch (Exception e) {
            tracker.reportThrowable(e);
            return null;
        }

        if (null == buffer) {
            throw new NullPointerException();
        }

        long contextPtr = nCreateContext(nPtr, buffer, capability);
        if (0 == contextPtr) {
            throw new OutOfMemoryError();
        }

        return new NativeDraw2DContext(contextPtr, this.tracker);
    }

    @Override
    public Draw2DContext createContext() {
        return newContext();
    }

    @Override
    public ByteBuffer createParameterSet() {
        int align = nQueryInteger(this.nPtr, QUERY_ALIGNMENT);
        // The extra align - 1 bytes ensure that an aligned start exists with at least
        // minBufferSize bytes after it.
        ByteBuffer buffer = ByteBuffer.allocateDirect(minBufferSize + align - 1);
        long cursor = nGetDirectBufferAddress(buffer);

        // Rounds the address up to the next multiple of align, which only works as a mask when
        // align is a power of two; the int -align widens with sign extension into a long mask.
        // Example: address 0x1003 with align 16 gives 0x1012 & ~15 = 0x1010.
        long integralMultiple = (cursor + (long)(align - 1)) & (-align);
        // Turns the aligned address into a byte offset from the buffer start; in the example
        // above, 0x1010 - 0x1003 = 13.
        integralMultiple -= cursor;

        // already aligned: use the buffer as is
        if (integralMultiple <= 0) {
            return buffer;
        }

        // The slice's index 0 sits at the aligned address; with offset 13 and align 16, the slice
        // holds minBufferSize + 15 - 13 = minBufferSize + 2 bytes.
        buffer.position((int)integralMultiple);
        return buffer.slice();
    }

    /**
     * Writes the destination rectangle as left, top, right, bottom; setSrcRect does the same for
     * the source using RECT_SRC.
     */
    @Override
    public void setDstRect(ByteBuffer ptr, float left, float top, float right, float bottom) {
        // Every set* method checks the buffer first, so a null or undersized buffer throws before
        // native code writes into it.
        checkBuffer(ptr);
        nSetRectF(this.nPtr, ptr, RECT_DST, left, top, right, bottom);
    }

    @Override
    public void setImageLayout(ByteBuffer ptr, int viewportWidth, int viewportHeight, int size, int flag, ColorDescription color) {
        checkBuffer(ptr);

        // Without a ColorDescription, the model defaults to 2 with limited range; with one, only
        // fullRange == 1 selects full range.
        int colorModel = 2;
        boolean fullRange = false;

        if (color != null) {
            colorModel = color.colorModel;
            fullRange = (1 == color.fullRange);
        }

        nSetImageLayout(this.nPtr, ptr, viewportWidth, viewportHeight, size, flag, fullRange, colorModel);
    }

    @Override
    public void setImageTexture(ByteBuffer ptr, int width, int height, float[] matrix) {
        checkBuffer(ptr);
        nSetImageTexture(this.nPtr, ptr, width, height, matrix);
    }

    @Override
    public void setOutputLayout(ByteBuffer ptr, int viewportWidth, int viewportHeight, int flag, ColorDescription color) {
        checkBuffer(ptr);

        // Same color defaults as in setImageLayout.
        int colorModel = 2;
        boolean fullRange = false;

        if (color != null) {
            colorModel = color.colorModel;
            fullRange = (1 == color.fullRange);
        }

        nSetOutputLayout(this.nPtr, ptr, viewportWidth, viewportHeight, flag, fullRange, colorModel);
    }

    @Override
    public void setSrcRect(ByteBuffer ptr, float left, float top, float right, float bottom) {
        checkBuffer(ptr);
        nSetRectF(this.nPtr, ptr, RECT_SRC, left, top, right, bottom);
    }

    static private native long nCreateContext(long nPtr, ByteBuffer ptr, @ShaderCapability int capability);


    static private native long nGetInstance(int version);

    static private native int nQueryInteger(long nPtr, int key);

    static private native void nSetImageLayout(long nPtr, ByteBuffer ptr,
        int tileIndex, int subsample, int srcWidth, int srcHeight, boolean fullRange, int colorModel);

    static private native void nSetImageTexture(long nPtr, ByteBuffer ptr, int texture, int i, float[] matrix);

    static private native void nSetOutputLayout(long nPtr, ByteBuffer ptr,
        int tileIndex, int subsample, int packing, boolean fullRange, int colorModel);

    static private native int nSetRectF(long nPtr, ByteBuffer ptr, int mode, float a1, float a2, float a3, float a4);

    /**
     * Native address of a direct buffer, used only by createParameterSet to compute the alignment
     * offset.
     */
    static private native long nGetDirectBufferAddress(ByteBuffer ptr);
}
