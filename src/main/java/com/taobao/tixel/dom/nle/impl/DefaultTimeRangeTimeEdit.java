/*
 * A mutable holder for the start and end of a time range. The setters are not part of
 * TimeRangeTimeEdit, so only code holding this class can change the range.
 */
package com.taobao.tixel.dom.nle.impl;

import com.taobao.tixel.dom.v1.TimeRangeTimeEdit;

public class DefaultTimeRangeTimeEdit implements TimeRangeTimeEdit {
    private float rangeStart;
    private float rangeEnd;

    @Override
    public float getRangeStart() {
        return rangeStart;
    }

    @Override
    public float getRangeEnd() {
        return rangeEnd;
    }

    public void setRangeStart(float rangeStart) {
        this.rangeStart = rangeStart;
    }

    public void setRangeEnd(float rangeEnd) {
        this.rangeEnd = rangeEnd;
    }
}
