package com.taobao.taopai.container.edit.base;

/**
 * Width and height in pixels of a module's panel.
 */
public class Size {
    public final int width;
    public final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
