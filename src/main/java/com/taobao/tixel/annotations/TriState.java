package com.taobao.tixel.annotations;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 1 yes, -1 no, 0 unknown.
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({-1, 0, 1})
public @interface TriState {
}
