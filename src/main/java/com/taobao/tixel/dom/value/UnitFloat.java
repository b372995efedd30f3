/*
 * A mutable float tagged with a UnitType, starting as 0 with type NONE.
 */
package com.taobao.tixel.dom.value;

import android.support.annotation.Nullable;

import com.taobao.tixel.dom.UnitType;

import java.io.Serializable;

public class UnitFloat implements Serializable
{
    public float value;

    @UnitType
    public int type = UnitType.NONE;

    /**
     * Copies both fields from other; a null other resets to 0 and NONE, the same state as a new
     * instance.
     */
    public void set(@Nullable UnitFloat other) {
        if (other == null) {
            this.value = 0;
            this.type = UnitType.NONE;
        } else {
            this.value = other.value;
            this.type = other.type;
        }
    }
}
