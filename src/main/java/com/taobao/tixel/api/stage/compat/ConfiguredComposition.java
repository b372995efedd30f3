package com.taobao.tixel.api.stage.compat;

/**
 * The layers of a configured compositor.
 *
 * @return for each layer type the composition has, its layer; null for any other type
 */
public interface ConfiguredComposition {

    <T extends Layer> T getLayer(Class<T> type);
}
