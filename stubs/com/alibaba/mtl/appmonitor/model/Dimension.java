// Stand-in for the AppMonitor SDK's Dimension: a named dimension with an optional default value.
package com.alibaba.mtl.appmonitor.model;

public class Dimension {
    public String name;

    public String constantValue;

    @Deprecated
    public Dimension() {
    }

    public Dimension(String name) {
        this(name, null);
    }

    public Dimension(String name, String constantValue) {
        this.name = name;
        this.constantValue = constantValue;
    }

    public String getName() {
        return name;
    }

    public String getConstantValue() {
        return constantValue;
    }
}
