// Stand-in for the AppMonitor SDK's Measure: a named measured value with an optional default
// and an optional [min, max] range whose bounds also give MeasureValue its buckets.
package com.alibaba.mtl.appmonitor.model;

import java.util.ArrayList;
import java.util.List;

public class Measure {
    public String name;

    public Double constantValue;

    public Double min;

    public Double max;

    protected List<Double> bounds;

    @Deprecated
    public Measure() {
    }

    public Measure(String name) {
        this(name, null, null, null);
    }

    public Measure(String name, Double constantValue) {
        this(name, constantValue, null, null);
    }

    public Measure(String name, Double constantValue, Double min, Double max) {
        this.name = name;
        this.constantValue = constantValue;
        setRange(min, max);
    }

    public void setRange(Double min, Double max) {
        this.min = min;
        this.max = max;
        if (min != null || max != null) {
            bounds = new ArrayList<Double>(2);
            bounds.add(min);
            bounds.add(max);
        } else {
            bounds = null;
        }
    }

    public List<Double> getBounds() {
        return bounds;
    }

    public String getName() {
        return name;
    }

    public Double getConstantValue() {
        return constantValue;
    }

    /** A value is valid when it lies inside the range; a missing bound does not limit it. */
    public boolean valid(MeasureValue measureValue) {
        if (measureValue == null) {
            return false;
        }
        double v = measureValue.getValue();
        return (min == null || v >= min) && (max == null || v <= max);
    }
}
