package com.taobao.taopai.stage;

import com.taobao.taopai.opengl.Matrix4;
import com.taobao.taopai.opengl.Texture;
import com.taobao.taopai.ref.AtomicRefCounted;

/**
 * The source of the device image, the texture a compositor draws first. state is 0 while there is
 * no image, 1 while an image is ready, and 2 while a newer image is waiting behind it.
 */
public abstract class DeviceImageHost {

    protected int state;

    /**
     * Texture coordinate transform of the current image.
     */
    protected final float[] transformMatrix = Matrix4.IDENTITY.clone();

    /**
     * The caller owns the returned reference and must release it.
     */
    public abstract AtomicRefCounted<Texture> acquireTexture();

    public float[] getTransformMatrix() {
        return transformMatrix;
    }

    public void onSizeChanged(int width, int height) {
    }

    public void setOrientation(int deviceOrientation, int canvasRotation) {
    }

    public boolean isReady() {
        return 0 != state;
    }

    public boolean isDirty() {
        return 2 == state;
    }
}
