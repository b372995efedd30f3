/*
 * Mutable holder for a timestamp and gain passed to submitSchedule.
 */
package com.taobao.taopai.stage;

public class ScheduleData {

    public long timestamp;

    public float gain;
}
