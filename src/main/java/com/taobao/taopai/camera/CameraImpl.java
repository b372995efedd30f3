package com.taobao.taopai.camera;

import com.taobao.taopai.media.ImageDescription;
import com.taobao.tixel.android.camera.CameraCharacteristicSet;
import com.taobao.tixel.api.android.camera.CameraClient;
import com.taobao.tixel.api.android.camera.PictureStrategy;
import com.taobao.tixel.api.android.camera.VideoStrategy;

/**
 * Base of the camera implementations that {@link com.taobao.taopai.camera.CameraClient} forwards
 * to. The callback is given to each implementation at construction; strategies and the permission
 * are handled by the client, so the defaults here keep nothing.
 */
public abstract class CameraImpl implements CameraClient {

    @Override
    public void setVideoStrategy(VideoStrategy strategy) {
    }

    @Override
    public void setPictureStrategy(PictureStrategy strategy) {
    }

    @Override
    public void setCallback(Callback callback) {
    }

    @Override
    public void setPermissionGranted(boolean ready) {
    }

    @Override
    public boolean hasFlashlight() {
        CameraCharacteristicSet characteristicSet = getActiveCameraCharacteristicSet();
        return null != characteristicSet && characteristicSet.getBoolean(1);
    }

    @Override
    public int getPreviewDisplayWidth() {
        ImageDescription description = getPreviewImageDescription();
        return null != description ? description.getRotatedWidth() : 0;
    }

    @Override
    public int getPreviewDisplayHeight() {
        ImageDescription description = getPreviewImageDescription();
        return null != description ? description.getRotatedHeight() : 0;
    }
}
