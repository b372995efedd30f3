/*
 * Serializable description of one animated property read from JSON: the animated key, arrays of
 * times and values, and a timing function that defaults to linear.
 */
package com.taobao.tixel.content.drawing;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONField;
import com.taobao.tixel.dom.animation.LinearTimingFunction;
import com.taobao.tixel.dom.animation.TimingFunction;

import java.io.Serializable;

public class Animation implements Serializable
{
    @JSONField(name = "key")
    @NonNull
    public String key;

    @JSONField(name = "time")
    @NonNull
    public float[] time;

    /**
     * Stays LINEAR unless the JSON supplies a "type" field, which fastjson routes through
     * setTimingFunction.
     */
    private TimingFunction timingFunction = LinearTimingFunction.LINEAR;

    @JSONField(name = "value")
    @NonNull
    public float[] value;

    @NonNull
    public TimingFunction getTimingFunction()
    {
        return this.timingFunction;
    }

    /**
     * The JSON name "type" binds to this setter, not to a field, so no timing-function field is
     * written or read under its own name.
     */
    @JSONField(name = "type")
    public void setTimingFunction(@NonNull TimingFunction timingFunction)
    {
        this.timingFunction = timingFunction;
    }
}
