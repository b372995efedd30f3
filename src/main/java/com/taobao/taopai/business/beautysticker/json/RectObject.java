package com.taobao.taopai.business.beautysticker.json;

import java.io.Serializable;

/**
 * A frame's rectangle in its sprite sheet image, in pixels.
 */
public class RectObject implements Serializable {
    public int x;
    public int y;
    public int w;
    public int h;
}
