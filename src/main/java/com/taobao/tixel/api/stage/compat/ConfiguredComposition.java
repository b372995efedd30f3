package com.taobao.tixel.api.stage.compat;

/**
 * The layers of a configured compositor.
 */
public interface ConfiguredComposition {

    /**
     * @return the layer of this type, or null for a type the composition does not have
     */
    <T extends Layer> T getLayer(Class<T> type);
}
