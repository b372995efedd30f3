package com.taobao.tixel.api.stage.compat;

/**
 * A compositor with a fixed set of layers that renders into a GL output the caller owns.
 */
public interface ConfiguredCompositor {

    ConfiguredComposition getComposition();

    void initialize(int width, int height);

    void renderTo(int outputName, int outputTarget);

    void release();
}
