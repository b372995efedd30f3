package com.taobao.tixel.android.view;

import android.view.Surface;

public class SurfaceSupport {

    /**
     * @param rotation a display rotation, {@link Surface#ROTATION_0} to {@link Surface#ROTATION_270}
     * @return the rotation in degrees: 0, 90, 180 or 270
     */
    public static int getRotationDegrees(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            case Surface.ROTATION_0:
            default:
                return 0;
        }
    }
}
