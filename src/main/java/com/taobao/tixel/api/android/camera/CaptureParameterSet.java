package com.taobao.tixel.api.android.camera;

/**
 * Capture parameters of the open camera, by tag: 0 the JPEG quality, 1 the frame rate cap.
 */
public interface CaptureParameterSet {

    int getInteger(int tag);

    /**
     * @return false when the tag is unknown or no camera is open
     */
    boolean setInteger(int tag, int value);
}
