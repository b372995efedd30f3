/*
 * Holds a crop ratio as two whole numbers, x to y, for example 3 and 4 for 3:4, stored unchecked.
 */
package com.taobao.taopai.business.image.external;

/**
 * 裁剪比例, x:y.
 */
public class AspectRatio {
    private final int aspectRatioX;
    private final int aspectRatioY;

    public AspectRatio(int x, int y) {
        this.aspectRatioX = x;
        this.aspectRatioY = y;
    }

    public int getAspectRatioX() {
        return aspectRatioX;
    }

    public int getAspectRatioY() {
        return aspectRatioY;
    }
}
