/*
 * Index constants for the int array filled by BitmapNative.getInfo and lockPixels. LENGTH, which
 * is 5, is the minimum array size those methods check, and SOURCE retention keeps the annotation
 * out of class files.
 */
package com.taobao.tixel.android.graphics.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@Documented
public @interface BitmapInfo {

    int I_WIDTH = 0;

    int I_HEIGHT = 1;

    int I_STRIDE = 2;

    int I_FORMAT = 3;

    int I_FLAGS = 4;

    int LENGTH = I_FLAGS + 1;

}
