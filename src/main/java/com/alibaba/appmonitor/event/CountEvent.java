/*
 * Keeps a running sum and call count for one event, on top of the base event's identity and time
 * window. Each method locks the instance, so addValue, toJSONObject and fill never interleave on
 * the same object.
 */
package com.alibaba.appmonitor.event;

import com.alibaba.fastjson.JSONObject;

/**
 * 累计事件，只统计累计次数和累计数值，不记录单次事件
 */
public class CountEvent extends Event {

    /**
     * 事件累积数值
     */
    public double value;
    /**
     * 事件累积次数
     */
    public int count;


    @Override
    public JSONObject toJSONObject() {
        synchronized (this) {
            JSONObject jsonObject = super.toJSONObject();
            jsonObject.put("count", count);
            jsonObject.put("value", value);
            return jsonObject;
        }
    }

    /**
     * 累积事件数值
     *
     * @param value 本次累加的数值
     * @param time  事件时间（秒），为null时取当前时间
     */
    public void addValue(double value, Long time) {
        synchronized (this) {
            this.value += value;
            this.count++;
            super.updateTime(time);
        }
    }


    @Override
    public void fill(Object... args) {
        synchronized (this) {
            super.fill(args);
            // Totals are zeroed after the base fill so a reused event starts counting from zero.
            this.value = 0;
            this.count = 0;
        }
    }

}
