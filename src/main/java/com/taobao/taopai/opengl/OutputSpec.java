/*
 * Holds one render target together with the viewport rectangle and the layer to draw into;
 * setViewport fills the four viewport fields at once.
 */
package com.taobao.taopai.opengl;

public class OutputSpec {
    public int viewportX;
    public int viewportY;
    public int viewportWidth;
    public int viewportHeight;
    public int layer;
    public RenderOutput output;

    public void setViewport(int x, int y, int width, int height) {
        viewportX = x;
        viewportY = y;
        viewportWidth = width;
        viewportHeight = height;
    }
}
