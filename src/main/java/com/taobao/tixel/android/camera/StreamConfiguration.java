package com.taobao.tixel.android.camera;

/**
 * Sizes and formats of the camera's output streams. The setters only store values; commit applies
 * them to the open camera.
 */
public interface StreamConfiguration {

    void setPreviewSize(int[] size);

    void setPreviewFormat(int format);

    void setPictureSize(int[] size);

    int[] getPictureSize();

    void setPictureFormat(int format);

    void setRecordingHint(boolean enabled);

    void commit();
}
