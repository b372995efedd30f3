/*
 * Dimension value set taken from BalancedPool and filled from a field map; it can also read the
 * event id stored in that map.
 */
package com.alibaba.appmonitor.model;

import com.alibaba.analytics.core.model.LogField;
import com.alibaba.analytics.utils.ParseUtils;
import com.alibaba.appmonitor.pool.BalancedPool;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;

import java.util.Map;

public class UTDimensionValueSet extends DimensionValueSet {

    public static UTDimensionValueSet obtain(Map<String, String> map) {
        // The map becomes the fill argument, which is passed on unchanged to the parent's fill.
        return BalancedPool.getInstance().poll(UTDimensionValueSet.class, map);
    }

    @Override
    public void clean() {
        super.clean();
    }

    @Override
    public void fill(Object... args) {
        super.fill(args);
    }

    public Integer getEventId() {
        // Returns 0 when the map is null, has no event id entry, or holds a value that does not
        // parse as an integer.
        int ret = 0;
        if (map != null) {
            String eventIdStr = map.get(LogField.EVENTID.toString());
            if (eventIdStr != null) {
                try {
                    ret = ParseUtils.parseInt(eventIdStr);
                } catch (NumberFormatException e) {
                    // do nothing
                }
            }
        }
        return ret;
    }
}
