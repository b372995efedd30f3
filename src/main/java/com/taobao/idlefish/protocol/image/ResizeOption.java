package com.taobao.idlefish.protocol.image;

import java.io.Serializable;

/**
 * Target size in pixels that a loaded image is scaled down to; 0 keeps that side unbounded.
 */
public class ResizeOption implements Serializable {
    public int width;
    public int height;

    public ResizeOption(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
