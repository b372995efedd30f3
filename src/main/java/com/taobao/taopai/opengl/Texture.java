/*
 * Holds a GL texture name and target plus the Sampler to use with it. Closing deletes the GL
 * texture, and RECYCLER lets an AtomicRefCounted wrapper close it when its last reference is
 * released.
 */
package com.taobao.taopai.opengl;

import android.opengl.GLES20;

import com.taobao.taopai.ref.AtomicRefCounted;

import java.io.Closeable;

public class Texture
    implements Closeable
{
    public static final AtomicRefCounted.Recycler<Texture> RECYCLER = Texture::recycleTexture;

    public int id;
    public int target;

    public Sampler sampler = Sampler.DEFAULT;

    /**
     * The remaining count is not used; each call closes the wrapped texture.
     */
    static final void recycleTexture(AtomicRefCounted<Texture> refc, int recount)
    {
        refc.get().close();
    }

    /**
     * Deletes the texture named by id through glDeleteTextures, which needs a current GL context
     * on the calling thread.
     */
    @Override
    public void close()
    {
        final int[] textureIds = new int[] {
            id
        };
        GLES20.glDeleteTextures(1, textureIds, 0);
    }
}
