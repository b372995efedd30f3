// Stand-in for the AliNN kit SDK (com.taobao.android.alinnkit), which can't be had: one detected
// face, as the detector reports it.
package com.taobao.android.alinnkit.entity;

import android.graphics.Rect;

public class FaceDetectionReport {
    /**
     * tracking id of the face
     */
    public int Cg;
    /**
     * 106 landmarks as x, y pairs in pixels
     */
    public float[] am;
    public float score;
    public Rect rect;
    public float yaw;
    public float pitch;
    /**
     * roll
     */
    public float cC;
}
