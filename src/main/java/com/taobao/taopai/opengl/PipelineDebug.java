/*
 * Logs a Pipeline's uniform layout at verbose level, reading the values from a PipelineBinding's
 * float buffers and printing mat4 values as readable rows.
 */
package com.taobao.taopai.opengl;

import android.opengl.GLES20;

import com.taobao.tixel.logging.Log;

import java.nio.FloatBuffer;

public class PipelineDebug
{
    private static final String TAG = "OpenGL-Debug";

    public static void dumpUniforms(Pipeline pipeline, PipelineBinding binding, String tag) {
        final int[] descriptors = pipeline.descriptors;
        final int count = descriptors.length;

        // Descriptors are read in groups of five ints: index 1 picks the binding block, index 2
        // the GL type, index 3 the element count and index 4 the byte offset.
        for (int i = 0; i < count; i += 5) {
            final int bindingPoint = descriptors[i + 1];
            final int length = descriptors[i + 3];
            final int type = descriptors[i + 2];
            final int offset = descriptors[i + 4];

            final FloatBuffer buffer = binding.buffers[bindingPoint];
            final int baseOffset = binding.slots[bindingPoint];
            // Byte offsets become float indices: base 64 and offset 32 give (64 + 32) / 4 = 24.
            final int dataOffset = (baseOffset + offset) / 4;

            Log.verboseFormat(TAG, "%s: block=%d base=%d offset=%d index=%d count=%d", tag, bindingPoint, baseOffset, offset, dataOffset, length);

            // Only GL_FLOAT_MAT4 values are printed; other types log just the header line.
            switch (type)
            {
                case GLES20.GL_FLOAT_MAT4:
                    dumpMat4Array(buffer, dataOffset, length);
                    break;
            }
        }
    }

    /**
     * Each matrix takes 16 floats, and row j reads elements j, j+4, j+8 and j+12, so a
     * column-major matrix prints row by row.
     */
    static void dumpMat4Array(FloatBuffer buffer, int offset, int size) {
        for (int i = 0; i < size; ++i) {
            Log.verboseFormat(TAG, "mat4 %d of %d", i, size);
            for (int j = 0; j < 4; ++j) {
                final int pos = offset + i * 16 + j;
                Log.verboseFormat(TAG, "%.2f %.2f %.2f %.2f", buffer.get(pos + 0), buffer.get(pos + 4), buffer.get(pos + 8), buffer.get(pos + 12));
            }
        }
    }
}
