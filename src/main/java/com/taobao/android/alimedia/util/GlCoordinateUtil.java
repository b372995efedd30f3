package com.taobao.android.alimedia.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GlCoordinateUtil {

    /**
     * Full frame positions as a triangle strip: bottom left, bottom right, top left, top right.
     */
    public static final float[] POSITIONS = {
        -1f, -1f,
        1f, -1f,
        -1f, 1f,
        1f, 1f,
    };

    /**
     * Texture coordinates matching {@link #POSITIONS}.
     */
    public static final float[] TEXTURE_COORDINATES = {
        0f, 0f,
        1f, 0f,
        0f, 1f,
        1f, 1f,
    };

    public static FloatBuffer createFloatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public static FloatBuffer createTextureCoordinateBuffer() {
        return createFloatBuffer(TEXTURE_COORDINATES);
    }
}
