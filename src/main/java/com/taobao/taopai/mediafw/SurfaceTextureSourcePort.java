package com.taobao.taopai.mediafw;

/**
 * A producer of images latched into an external texture. Called on the GL thread.
 */
public interface SurfaceTextureSourcePort extends ProducerPort {

    boolean acquireNextImage();

    float[] getTransformMatrix();

    int getTexture();

    long getTimestamp();
}
