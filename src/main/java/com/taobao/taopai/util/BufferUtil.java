package com.taobao.taopai.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BufferUtil {

    /**
     * A direct buffer in native order holding the floats, e.g. for GL parameters.
     */
    public static ByteBuffer toByteBuffer(float[] data) {
        return toByteBufferPrefix(data, data.length);
    }

    /**
     * Like {@link #toByteBuffer} but with the first count floats only.
     */
    public static ByteBuffer toByteBufferPrefix(float[] data, int count) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder());
        buffer.asFloatBuffer().put(data, 0, count);
        return buffer;
    }
}
