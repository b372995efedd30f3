/*
 * Fixed byte offsets for a draw pass, plus a writer for the image matrix in a 128-byte uniform
 * buffer.
 */
package com.taobao.taopai.media;

import java.nio.ByteBuffer;

public class DrawPassLayout {

    public static final int POSITION_OFFSET = 0;
    public static final int TEX_COORD_OFFSET = 8;
    public static final int MVP_OFFSET = 0;
    public static final int IMAGE_MATRIX_OFFSET = 64;

    public static final int UNIFORM_BUFFER_SIZE = 128;

    public static void putImageMatrix(ByteBuffer buffer, float[] values) {
        // Restores the caller's position; 16 floats fill bytes 64 to 127. A mark beyond 64 is
        // discarded, so reset throws.
        buffer.mark();
        buffer.position(IMAGE_MATRIX_OFFSET);
        buffer.asFloatBuffer().put(values);
        buffer.reset();
    }
}
