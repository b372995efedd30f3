package com.taobao.tixel.dom.v1;

import java.io.File;

public interface FilterTrack extends Track {

    String getColorPalettePath();

    float getWeight();

    void setColorPalettePath(String colorPalettePath);

    /**
     * Takes the palette from the filter package in dir.
     */
    void setContentDir(File dir);

    void setWeight(float weight);
}
