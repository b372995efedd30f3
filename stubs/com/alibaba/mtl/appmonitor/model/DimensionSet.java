// Stand-in for the AppMonitor SDK's DimensionSet: the dimensions a metric is registered with.
package com.alibaba.mtl.appmonitor.model;

import java.util.ArrayList;
import java.util.List;

public class DimensionSet {
    private List<Dimension> dimensions = new ArrayList<Dimension>();

    public static DimensionSet create() {
        return new DimensionSet();
    }

    public DimensionSet addDimension(Dimension dimension) {
        if (dimension != null && dimension.name != null && getDimension(dimension.name) == null) {
            dimensions.add(dimension);
        }
        return this;
    }

    public DimensionSet addDimension(String name) {
        return addDimension(new Dimension(name));
    }

    public Dimension getDimension(String name) {
        for (Dimension d : dimensions) {
            if (d.name.equals(name)) {
                return d;
            }
        }
        return null;
    }

    public List<Dimension> getDimensions() {
        return dimensions;
    }

    /**
     * Every registered dimension must have a value; a missing one takes the dimension's default,
     * and one with neither makes the set invalid.
     */
    public boolean valid(DimensionValueSet values) {
        for (Dimension d : dimensions) {
            if (values != null && values.containValue(d.name)) {
                continue;
            }
            if (values == null || d.constantValue == null) {
                return false;
            }
            values.setValue(d.name, d.constantValue);
        }
        return true;
    }
}
