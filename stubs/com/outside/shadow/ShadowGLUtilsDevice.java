package com.outside.shadow;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the device's bitmap upload (android.opengl.GLUtils): the bitmap becomes the image of
 * the texture bound to the target (ShadowGLES20Device).
 */
@Implements(GLUtils.class)
public class ShadowGLUtilsDevice {

    @Implementation
    protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
        if (0 == level) {
            ShadowGLES20Device.setImage(target, bitmap);
        }
    }
}
