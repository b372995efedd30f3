// Stand-in for the UT ABTest SDK, which can't be had: the variables of one experiment, by name.
package com.alibaba.ut.abtest;

import java.util.LinkedHashMap;
import java.util.Map;

public class VariationSet {

    private final Map<String, Variation> variations = new LinkedHashMap<>();

    VariationSet(Map<String, String> values) {
        for (Map.Entry<String, String> e : values.entrySet()) {
            variations.put(e.getKey(), new Variation(e.getKey(), e.getValue()));
        }
    }

    public Variation getVariation(String name) {
        return variations.get(name);
    }
}
