// Stand-in for the UT ABTest SDK, which can't be had: one experiment variable and its value.
package com.alibaba.ut.abtest;

public class Variation {

    private final String name;
    private final String value;

    public Variation(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValueAsString(String defaultValue) {
        return value != null ? value : defaultValue;
    }

    public boolean getValueAsBoolean(boolean defaultValue) {
        if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value) || "0".equals(value)) {
            return false;
        }
        return defaultValue;
    }
}
