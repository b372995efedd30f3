/*
 * Adapts the Draw2D interface to this package's Draw2DContext. Contexts are created with the asset
 * manager given here, and each parameter setter forwards to a static Draw2DContext helper that
 * writes into the ByteBuffer from createParameterSet.
 */
package com.taobao.taopai.opengl;

import android.content.res.AssetManager;

import com.taobao.tixel.graphics.color.ColorDescription;
import com.taobao.tixel.graphics.opengl.Draw2D;

import java.nio.ByteBuffer;

public class LegacyDraw2D implements Draw2D {
    /**
     * Passed to every context this instance creates.
     */
    private final AssetManager assets;

    public LegacyDraw2D(AssetManager assets) {
        this.assets = assets;
    }

    /**
     * Returns the concrete Draw2DContext; createContext returns the same kind of object under the
     * interface type.
     */
    public Draw2DContext createLegacyContext() {
        return new Draw2DContext(assets);
    }

    @Override
    public com.taobao.tixel.graphics.opengl.Draw2DContext createContext() {
        return createLegacyContext();
    }

    /**
     * Allocation and layout of the parameter buffer are left to Draw2DContext.
     */
    @Override
    public ByteBuffer createParameterSet() {
        return com.taobao.taopai.opengl.Draw2DContext.createParameterSet();
    }

    @Override
    public void setSrcRect(ByteBuffer parameters, float left, float top, float right, float bottom) {
        com.taobao.taopai.opengl.Draw2DContext.setSrcRect(parameters, left, top, right, bottom);
    }

    @Override
    public void setDstRect(ByteBuffer parameters, float left, float top, float right, float bottom) {
        com.taobao.taopai.opengl.Draw2DContext.setDstRect(parameters, left, top, right, bottom);
    }

    @Override
    public void setImageLayout(ByteBuffer parameters, int slot, int width, int height, int orientation, ColorDescription colorDescription) {
        com.taobao.taopai.opengl.Draw2DContext.setOutputLayout(parameters, width, height, orientation);
    }

    /**
     * slot, texture name and matrix are forwarded unchanged.
     */
    @Override
    public void setImageTexture(ByteBuffer parameters, int slot, int texture, float[] matrix) {
        com.taobao.taopai.opengl.Draw2DContext.setImageTexture(parameters, slot, texture, matrix);
    }

    @Override
    public void setOutputLayout(ByteBuffer parameters, int width, int height, int orientation, ColorDescription colorDescription) {

    }
}
