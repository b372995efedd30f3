package com.taobao.tixel.graphics.color;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Matrix coefficients, numbered as in ITU-T H.273: 1 BT.709, 2 unspecified, 5 BT.601 PAL,
 * 6 BT.601 NTSC, 9 BT.2020.
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({1, 2, 5, 6, 9})
public @interface ColorModel {
}
