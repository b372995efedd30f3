/*
 * Creates GL buffer and texture objects, giving each ArrayBuffer the factory's queue so that close
 * can defer its deletion there. Most methods issue GL calls directly, so the queue's GL context
 * must be current on the calling thread. createFloatBufferAsync instead posts the upload and
 * returns a buffer whose id stays zero until the queue runs it. Bitmaps are loaded through the
 * BitmapLoader and released once uploaded.
 */
package com.taobao.taopai.opengl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.taobao.taopai.ref.AtomicRefCounted;
import com.taobao.taopai.ref.PassRef;
import com.taobao.tixel.api.media.android.BitmapLoader;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class BufferFactory {

    private static final String TAG = "BufferFactory";

    private final DefaultCommandQueue queue;

    private final BitmapLoader bitmapLoader;

    public BufferFactory(DefaultCommandQueue queue, BitmapLoader bitmapLoader) {
        this.queue = queue;
        this.bitmapLoader = bitmapLoader;
    }

    private void uploadFloats(ArrayBuffer buffer, float[] floats) {
        int[] tmp = new int[1];
        GLES20.glGenBuffers(1, tmp, 0);
        buffer.id = tmp[0];

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffer.id);
        FloatBuffer buf = FloatBuffer.wrap(floats);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, floats.length * 4, buf, GLES20.GL_STATIC_DRAW);
    }

    private void uploadTextures(Texture[] textures, @PassRef AtomicRefCounted<ByteBuffer> ref, int width, int height) {
        // Rows of width bytes need not be multiples of four, so unpacking uses one-byte alignment.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);

        int tmp[] = new int[2];
        GLES20.glGenTextures(2, tmp, 0);
        textures[0].id = tmp[0];
        textures[1].id = tmp[1];

        ByteBuffer buf = ref.get();
        // The incoming position marks where the frame starts. The second plane is located relative
        // to it, and the position is restored at the end so the caller's view is unchanged.
        int offset = buf.position();

        // y
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0].id);
        OpenGL.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height,
                0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, buf);
        // uv
        buf.position(offset + width * height);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1].id);
        OpenGL.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE_ALPHA, width / 2, height / 2,
                0, GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_UNSIGNED_BYTE, buf);

        buf.position(offset);

        // Ownership of the reference is passed in, so it is released here once both uploads are
        // done.
        ref.release();
    }

    public ArrayBuffer createEmptyBuffer(int size, int type) {
        final ArrayBuffer buf = new ArrayBuffer(queue);

        int[] bufs = new int[1];
        GLES20.glGenBuffers(1, bufs, 0);
        buf.id = bufs[0];

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buf.id);
        // Null data allocates size bytes of undefined content; type is passed as the usage hint.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, size, null, type);

        return buf;
    }

    public ArrayBuffer createBufferFrom(Buffer buf) {
        final ArrayBuffer item = new ArrayBuffer(queue);

        int[] tmp = new int[1];
        GLES20.glGenBuffers(1, tmp, 0);
        item.id = tmp[0];

        // A FloatBuffer's remaining count is in floats, so 8 floats become 32 bytes. The remaining
        // count of any other buffer is taken as bytes.
        item.setData(buf, buf instanceof FloatBuffer ? buf.remaining() * 4 : buf.remaining(), GLES20.GL_STATIC_DRAW);

        return item;
    }

    public ArrayBuffer createFloatBufferAsync(final float[] floats) {
        final ArrayBuffer buf = new ArrayBuffer(queue);

        queue.post(new Runnable() {
            @Override
            public void run() {
                uploadFloats(buf, floats);
            }
        });

        return buf;
    }

    public Texture createTexture(Bitmap bitmap) {
        int[] glTex = new int[1];
        GLES20.glGenTextures(1, glTex, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glTex[0]);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

        Texture texture = new Texture();
        texture.id = glTex[0];
        return texture;
    }

    public Texture loadTexture(String localFilePath) throws Exception {
        // blockingGet waits on the calling thread until the bitmap has loaded.
        Object handle = this.bitmapLoader.loadBitmap(localFilePath).blockingGet();
        Bitmap bitmap = this.bitmapLoader.getBitmap(handle);
        try {
            return createTexture(bitmap);
        } finally {
            // The handle is released even if the upload throws. The GL texture keeps its own copy
            // of the pixels.
            this.bitmapLoader.releaseBitmap(handle);
        }
    }

    public Texture[] createTextures(@PassRef AtomicRefCounted<ByteBuffer> bufRef, final int width, final int height) {
        final Texture[] textures = new Texture[2];
        textures[0] = new Texture();
        textures[1] = new Texture();

        uploadTextures(textures, bufRef, width, height);
        return textures;
    }

    public ArrayBuffer createFloatBuffer(float[] floats) {
        return createBufferFrom(FloatBuffer.wrap(floats));
    }
}
