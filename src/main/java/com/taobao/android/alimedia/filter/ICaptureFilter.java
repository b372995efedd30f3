package com.taobao.android.alimedia.filter;

import java.nio.FloatBuffer;

/**
 * One drawing stage of a processor: draws an input texture into a texture of its own, which the
 * next stage reads through getTextureId. Every call runs on the GL thread.
 */
public interface ICaptureFilter {

    /**
     * Builds the GL program. Called once the GL context is current.
     */
    void init();

    /**
     * Sets the size of the output texture.
     */
    void onSizeChange(int width, int height);

    /**
     * The transform of the input's texture coordinates, as a SurfaceTexture gives it; null for
     * none.
     */
    void setTextureMatrix(float[] matrix);

    /**
     * Face landmarks of the frame, x and y pairs normalized to 0..1; null when there is no face.
     */
    void updateKeyPoints(float[] keyPoints);

    /**
     * @param textureId the input texture
     * @param textureCoordinates four (s, t) pairs of a triangle strip over the full frame
     */
    void onDraw(int textureId, FloatBuffer textureCoordinates);

    /**
     * @return the texture the last onDraw drew into
     */
    int getTextureId();

    void destroy();
}
