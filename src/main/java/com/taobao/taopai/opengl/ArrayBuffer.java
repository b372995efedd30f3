/*
 * Holds one GL array buffer name, with zero meaning none. close deletes it on the calling thread,
 * or posts the deletion to the given queue's thread when a queue was supplied.
 */
package com.taobao.taopai.opengl;

import android.opengl.GLES20;

import java.io.Closeable;
import java.nio.Buffer;

public class ArrayBuffer implements Closeable {

    private final DefaultCommandQueue queue;

    public int id;

    public ArrayBuffer(DefaultCommandQueue queue) {
        this.queue = queue;
    }

    private void deleteBuffer() {
        if (0 == id) {
            return;
        }

        // Clearing id before deleting makes any later delete return early.
        int id = this.id;
        this.id = 0;
        GLES20.glDeleteBuffers(1, new int[]{id}, 0);
    }

    final void deleteNow() {
        deleteBuffer();
    }

    public void setData(Buffer buffer, int size, int usage) {
        // Leaves this buffer bound to GL_ARRAY_BUFFER after the upload.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.id);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, size, buffer, usage);
    }

    @Override
    public void close() {
        if (null == this.queue) {
            deleteBuffer();
        } else {
            this.queue.post(new Runnable() {
                @Override
                public void run() {
                    deleteNow();
                }
            });
        }
    }
}
