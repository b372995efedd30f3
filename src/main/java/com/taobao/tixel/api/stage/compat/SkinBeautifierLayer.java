/*
 * A composition layer that takes its skin beautifier settings as a float array.
 */
package com.taobao.tixel.api.stage.compat;

public interface SkinBeautifierLayer extends Layer {

    void setBeautifierParameterSet(float[] params);
}
