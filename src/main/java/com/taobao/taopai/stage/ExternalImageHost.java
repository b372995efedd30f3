/*
 * Exposes a single reference-counted texture whose id, target and coordinate transform are set
 * from outside rather than allocated here. acquireTexture hands out further retains of that one
 * reference, and updateTexture overwrites its fields in place, so every holder sees the latest
 * values.
 */
package com.taobao.taopai.stage;

import com.taobao.taopai.opengl.Texture;
import com.taobao.taopai.ref.AtomicRefCounted;
import com.taobao.tixel.logging.Log;

public class ExternalImageHost extends DeviceImageHost {

    /**
     * The constructor retains this once for the host's own use; the recycle callback only logs a
     * warning and frees nothing.
     */
    private final AtomicRefCounted<Texture> textureRef = new AtomicRefCounted<>(new Texture(), this::onRecycle);

    public ExternalImageHost() {
        textureRef.retain();
        state = 1;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        // we are not controlling the texture size.
    }

    @Override
    public AtomicRefCounted<Texture> acquireTexture() {
        return textureRef.retain();
    }

    public void updateTexture(int textureTarget, int textureId, float[] coordinateTransform) {
        Texture texture = textureRef.get();
        texture.id = textureId;
        texture.target = textureTarget;
        texture.sampler = null;
        // Copies transformMatrix.length values, so coordinateTransform must be at least that long
        // or arraycopy throws.
        System.arraycopy(coordinateTransform, 0, this.transformMatrix, 0, this.transformMatrix.length);
    }

    private static final String TAG = "ExternalImageHost";

    private void rejectRecycle(AtomicRefCounted<Texture> ref, int skip)
    {
        Log.w(TAG,"bogus recycle attempt");
    }

    final void onRecycle(AtomicRefCounted ref, int skip)
    {
        rejectRecycle(ref, skip);
    }


}
