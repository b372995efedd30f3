// Stand-in for the AppMonitor SDK's MeasureSet: the measures a metric is registered with.
package com.alibaba.mtl.appmonitor.model;

import java.util.ArrayList;
import java.util.List;

public class MeasureSet {
    private List<Measure> measures = new ArrayList<Measure>();

    public static MeasureSet create() {
        return new MeasureSet();
    }

    public MeasureSet addMeasure(Measure measure) {
        if (measure != null && measure.name != null) {
            for (int i = 0; i < measures.size(); i++) {
                if (measure.name.equals(measures.get(i).name)) {
                    measures.set(i, measure);
                    return this;
                }
            }
            measures.add(measure);
        }
        return this;
    }

    public MeasureSet addMeasure(String name) {
        return addMeasure(new Measure(name));
    }

    public Measure getMeasure(String name) {
        for (Measure m : measures) {
            if (m.name != null && m.name.equals(name)) {
                return m;
            }
        }
        return null;
    }

    public List<Measure> getMeasures() {
        return measures;
    }

    /**
     * Every measure must have a value in range; a missing value takes the measure's default, and
     * a measure with neither makes the set invalid.
     */
    public boolean valid(MeasureValueSet measureValueSet) {
        for (Measure measure : measures) {
            MeasureValue value = measureValueSet == null ? null : measureValueSet.getValue(measure.name);
            if (value == null) {
                if (measure.constantValue == null || measureValueSet == null) {
                    return false;
                }
                measureValueSet.setValue(measure.name, measure.constantValue);
                continue;
            }
            if (!measure.valid(value)) {
                return false;
            }
            value.setBuckets(measure);
        }
        return true;
    }
}
