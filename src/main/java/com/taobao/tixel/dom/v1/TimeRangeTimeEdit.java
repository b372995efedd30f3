package com.taobao.tixel.dom.v1;

/**
 * Plays the range [rangeStart, rangeEnd) of the media, in seconds.
 */
public interface TimeRangeTimeEdit extends TimeEdit {

    float getRangeStart();

    float getRangeEnd();
}
