/*
 * Holds the three skin beauty settings, which can be set by the index numbers the constants name,
 * and gives first-run defaults through init.
 */
package com.taobao.taopai.beautysdk;

import java.io.Serializable;

/**
 * Skin beautifier settings: smoothing (index 0), skin tone (index 15) and teeth whitening
 * (index 16), each 0 to 100.
 */
public class BeautyData implements Serializable {

    public static final int INDEX_SKIN_BEAUTY = 0;
    public static final int INDEX_SKIN_TYPE = 15;
    public static final int INDEX_WHITEN_TEETH = 16;

    public boolean isEnabled = true;

    public float skinBeauty;

    public float skinType;

    public float whitenTeeth;

    /**
     * The defaults of a first run.
     */
    public void init() {
        isEnabled = true;
        skinBeauty = 50;
        skinType = 30;
        whitenTeeth = 0;
    }

    /**
     * Only indices 0, 15 and 16 store a value; any other index is ignored without error.
     */
    public void setValueByIndex(float value, int index) {
        switch (index) {
            case INDEX_SKIN_BEAUTY:
                skinBeauty = value;
                break;
            case INDEX_SKIN_TYPE:
                skinType = value;
                break;
            case INDEX_WHITEN_TEETH:
                whitenTeeth = value;
                break;
            default:
                break;
        }
    }
}
