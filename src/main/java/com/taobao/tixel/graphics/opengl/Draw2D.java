package com.taobao.tixel.graphics.opengl;

import com.taobao.tixel.graphics.color.ColorDescription;

import java.nio.ByteBuffer;

/**
 * Draws an image texture into the current output: the parameters of one draw are written into a
 * parameter set, which a context created here draws with.
 */
public interface Draw2D {
    Draw2DContext createContext();

    ByteBuffer createParameterSet();

    void setSrcRect(ByteBuffer parameters, float left, float top, float right, float bottom);

    void setDstRect(ByteBuffer parameters, float left, float top, float right, float bottom);

    void setImageLayout(ByteBuffer parameters, int slot, int target, int width, int height, ColorDescription color);

    void setImageTexture(ByteBuffer parameters, int slot, int texture, float[] matrix);

    void setOutputLayout(ByteBuffer parameters, int flags, int width, int height, ColorDescription color);
}
