package com.taobao.taopai.stage;

import android.support.annotation.Nullable;

/**
 * Colour lookup filter of a beauty composition. Java-only: the renderer that draws the filter
 * reads the path and weight from here.
 */
public class ColorFilterElement extends JElement {

    private String colorPalettePath;

    private float weight;

    public void setColorPalettePath(@Nullable String colorPalettePath) {
        this.colorPalettePath = colorPalettePath;
    }

    @Nullable
    public String getColorPalettePath() {
        return colorPalettePath;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public float getWeight() {
        return weight;
    }
}
