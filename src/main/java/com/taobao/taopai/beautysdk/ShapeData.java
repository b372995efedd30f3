package com.taobao.taopai.beautysdk;

import java.io.Serializable;

/**
 * Face shaper settings, one slot per shape type (the type numbers of tpfacebeauty.json): a
 * strength and a radius for the rate mode, and a strength for the AM mode.
 */
public class ShapeData implements Serializable, Cloneable {

    public static final int TYPE_COUNT = 32;

    public boolean isEnabled = true;

    private float[] values = new float[TYPE_COUNT];

    private float[] radii = new float[TYPE_COUNT];

    private float[] amValues = new float[TYPE_COUNT];

    /**
     * Defaults: every shape untouched.
     */
    public void init() {
        isEnabled = true;
        values = new float[TYPE_COUNT];
        radii = new float[TYPE_COUNT];
        amValues = new float[TYPE_COUNT];
    }

    public void setValueByIndex(float value, int index) {
        values[index] = value;
    }

    public float getRateValueByIndex(int index) {
        return values[index];
    }

    public void setRadiusByIndex(float radius, int index) {
        radii[index] = radius;
    }

    public float getRadiusByIndex(int index) {
        return radii[index];
    }

    public void setAMValueByIndex(float value, int index) {
        amValues[index] = value;
    }

    public float getAMValueByIndex(int index) {
        return amValues[index];
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        ShapeData copy = (ShapeData) super.clone();
        copy.values = values.clone();
        copy.radii = radii.clone();
        copy.amValues = amValues.clone();
        return copy;
    }
}
