package com.taobao.tixel.api.stage;

import com.taobao.tixel.api.android.camera.PreviewReceiver;

/**
 * Runs face detection on camera preview frames for the compositor.
 */
public interface VisionExtension extends Extension {

    PreviewReceiver getBufferConsumer();

    void setDeviceOrientation(int degrees);

    void close();
}
