package com.taobao.tixel.api.stage.compat;

/**
 * One stage of a configured composition, taken with ConfiguredComposition.getLayer.
 */
public interface Layer {

    void setEnabled(boolean enabled);
}
