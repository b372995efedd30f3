package com.outside.shadow;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Range;
import android.util.Size;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/**
 * Stands in for the device's cameras (android.hardware.camera2.CameraManager) over Robolectric's,
 * which has none: unless cameras were named already, a phone's front ("0") and back ("1") camera,
 * each with a sensor turned 90 degrees, full hardware level, 15-30 fps and 1280x720 preview and
 * picture streams. Their previews run in ShadowCameraCaptureSessionDevice.
 */
@Implements(CameraManager.class)
public class ShadowCameraManagerDevice extends ShadowCameraManager {

    private synchronized void ensureDeviceCameras() throws CameraAccessException {
        if (super.getCameraIdList().length > 0) {
            return;
        }
        for (int facing = CameraCharacteristics.LENS_FACING_FRONT; facing <= CameraCharacteristics.LENS_FACING_BACK; facing++) {
            addCamera(Integer.toString(facing), characteristics(facing));
        }
    }

    /** One of the phone's cameras, facing the given way. */
    public static CameraCharacteristics characteristics(int facing) {
        final CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        final ShadowCameraCharacteristics camera = Shadow.extract(characteristics);
        camera.set(CameraCharacteristics.LENS_FACING, facing);
        camera.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        camera.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        camera.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new Range[]{new Range<>(15, 30)});
        // internal formats: 0x22 any surface (IMPLEMENTATION_DEFINED), 0x21 JPEG blobs
        camera.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(0x22, new Size(1280, 720)).addOutputSize(0x21, new Size(1280, 720)).build());
        return characteristics;
    }

    @Override
    @Implementation
    protected String[] getCameraIdList() throws CameraAccessException {
        ensureDeviceCameras();
        return super.getCameraIdList();
    }

    @Override
    @Implementation
    protected CameraCharacteristics getCameraCharacteristics(String cameraId) {
        try {
            ensureDeviceCameras();
        } catch (CameraAccessException e) {
            throw new IllegalStateException(e);
        }
        return super.getCameraCharacteristics(cameraId);
    }
}
