/*
 * Checks MeasureValue. Merging sums values and offsets and counts each merged value into the
 * bucket ranges taken from a Measure. clean resets the value and drops the offset and buckets.
 */
package com.alibaba.mtl.appmonitor.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MeasureValueTest {

    @Test
    public void mergeAddsValuesAndOffsetsAndCountsBuckets() {
        MeasureValue total = MeasureValue.create(10);
        assertNull(total.getOffset());
        Measure measure = new Measure("cost");
        measure.setRange(0.0, 50.0);
        total.setBuckets(measure);

        // create(20, 3) carries offset 3, so the offset goes from null to 3.0, and the later merge
        // of 70 brings the value to 10 + 20 + 70 = 100.
        total.merge(MeasureValue.create(20, 3));
        total.merge(MeasureValue.create(70));

        assertEquals(100, total.getValue(), 0);
        assertEquals(3.0, total.getOffset(), 0);
        // 10 and 20 lie in [0, 50); 70 lies in no bucket
        Map<String, Double> buckets = total.getBuckets();
        assertEquals(1, buckets.size());
        // The raw Map cast makes get return Object, so this passes only if the stored count is the
        // Long 2, not a Double.
        assertEquals(2L, ((Map) buckets).get("0.0,50.0"));
    }

    @Test
    public void cleanForgetsOffsetAndBuckets() {
        MeasureValue value = MeasureValue.create(5, 1);
        value.clean();
        assertEquals(0, value.getValue(), 0);
        assertNull(value.getOffset());
        assertNull(value.getBuckets());
    }
}
