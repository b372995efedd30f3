package com.taobao.taopai.opengl;

import android.opengl.GLES20;

import java.io.Closeable;

public class Pipeline implements Closeable {
    public final int[] descriptors;
    private int[] bindings = EMPTY;
    public final int[][] outputs;
    public final int[][] inputs;
    public final int mode = GLES20.GL_TRIANGLE_STRIP;

    public final int slotCount;

    /**
     * 0 means no program. deleteProgram skips it and resets the id to 0 after deleting, so
     * deleting twice is harmless.
     */
    int id;

    /* GL objects are deleted on the queue where they were made */
    final private DefaultCommandQueue queue;

    public Pipeline(DefaultCommandQueue queue, int[][] inputs, int[][] outputs, int[] descriptors) {
        this.queue = queue;
        this.descriptors = descriptors;
        this.outputs = outputs;
        this.inputs = inputs;
        slotCount = computeSlotCount(descriptors);
    }

    private void deleteProgram() {
        if (0 == id) {
            return;
        }
        GLES20.glDeleteProgram(id);
        id = 0;
    }

    /** Return the largest slot id + 1. Each descriptor spans five ints. */
    static int computeSlotCount(int [] descriptors)  {
        int count = 0;
        for (int idx = 0; idx < descriptors.length; idx += 5) {
            int slot = descriptors[idx + FIELD_1];
            count = Math.max(count, slot);
        }
        return count + 1;
    }

    /**
     * Here id is a descriptor index, not the program id field.
     */
    void setSlotType(int id, int type) {
        descriptors[FIELD_0 + id * 5] = type;
    }

    public int getSlotBinding(int index) {
        return bindings[index];
    }

    @Override
    public void close() {
        // Without a queue, the program is deleted directly on the calling thread. Otherwise close
        // only posts the deletion, and the program is deleted later, on the queue thread.
        if (null == queue) {
            deleteProgram();
            return;
        }
        queue.post(new Runnable() {
            @Override
            public void run() {
                deleteProgram();
            }
        });
    }


    static final int FIELD_0 = 0;
    static final int FIELD_1 = FIELD_0 + 1;
    static final int FIELD_2 = FIELD_1 + 1;
    static final int FIELD_3 = FIELD_2 + 1;
    static final int FIELD_4 = FIELD_3 + 1;

    static final int COLUMN_0 = 0;
    static final int COLUMN_1 = COLUMN_0 + 1;
    static final int COLUMN_2 = COLUMN_1 + 1;
    static final int COLUMN_3 = COLUMN_2 + 1;
    static final int COLUMN_4 = COLUMN_3 + 1;
    static final int COLUMN_5 = COLUMN_4 + 1;

    static final int MODE_0 = 0;
    static final int MODE_1 = MODE_0 + 1;

    /**
     * Size in bytes of a 4x4 float matrix: 16 floats × 4 bytes = 64.
     */
    public static final int MAT4_SIZE = 4 * 4 * 4;
    static final int[] EMPTY = new int[0];
}
