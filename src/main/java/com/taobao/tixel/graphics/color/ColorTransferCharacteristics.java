package com.taobao.tixel.graphics.color;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Transfer characteristics, numbered as in ITU-T H.273: 1 BT.709, 2 unspecified, 6 BT.601,
 * 8 linear, 16 SMPTE ST 2084, 18 HLG.
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({1, 2, 6, 8, 16, 18})
public @interface ColorTransferCharacteristics {
}
