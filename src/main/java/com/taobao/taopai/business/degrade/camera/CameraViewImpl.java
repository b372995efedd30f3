/*
 * Owns at most one open android.hardware.Camera and keeps the chosen facing, flash mode and
 * surface holder across openings. start finds the first camera with the wanted facing, opens it,
 * applies the flash, starts the preview and then tells the Listener. stop releases the camera and
 * reports that it closed. The surface holder may arrive before or after start, because both paths
 * start the preview. Changing the facing while a camera is open closes it and opens the new one.
 */
package com.taobao.taopai.business.degrade.camera;

import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * The camera behind {@link CameraView}: the plain android.hardware.Camera API, for devices the
 * full recorder does not serve.
 */
public class CameraViewImpl {

    /**
     * Reports the outcome of one autoFocus call; it gets false without any focusing when no camera
     * is open.
     */
    public interface FocusCallback {
        void onAutoFocus(boolean success);
    }

    /**
     * The events that CameraView relays to its callbacks.
     */
    interface Listener {
        void onCameraOpened();

        void onCameraClosed();

        void onPictureTaken(byte[] data);
    }

    private final Listener listener;

    /**
     * Null whenever no camera is open; isCameraOpened and the public entry points test it.
     */
    private Camera camera;

    /**
     * Kept across openings, so a camera opened after the surface exists previews on it.
     */
    private SurfaceHolder surfaceHolder;

    /**
     * The back camera with flash off until they are changed.
     */
    private int facing = CameraView.FACING_BACK;

    private int flash = CameraView.FLASH_OFF;

    CameraViewImpl(Listener listener) {
        this.listener = listener;
    }

    boolean isCameraOpened() {
        return camera != null;
    }

    void setSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (camera != null) {
            startPreview();
        }
    }

    /**
     * Returns false, leaving no camera open, when no camera has the wanted facing or when opening
     * throws, for example because the camera is busy.
     */
    boolean start() {
        int id = findCameraId(facing);
        if (id < 0) {
            return false;
        }
        try {
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            camera = null;
            return false;
        }
        // The flash is applied before the preview starts and before the listener hears of the
        // opening.
        applyFlash();
        startPreview();
        listener.onCameraOpened();
        return true;
    }

    void stop() {
        if (camera == null) {
            return;
        }
        // The preview is stopped before release, and the field is cleared before onCameraClosed,
        // so listeners already see isCameraOpened as false.
        camera.stopPreview();
        camera.release();
        camera = null;
        listener.onCameraClosed();
    }

    /**
     * With no holder yet, the preview runs without a display; if attaching the display throws, the
     * preview is not started at all.
     */
    private void startPreview() {
        if (surfaceHolder != null) {
            try {
                camera.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                return;
            }
        }
        camera.startPreview();
    }

    /**
     * Returns the index of the first camera whose facing matches, or -1 if there is none. For
     * example, a device with its back camera at 0 and its front camera at 1 gives 1 for
     * FACING_FRONT.
     */
    private static int findCameraId(int facing) {
        int wanted = facing == CameraView.FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0, n = Camera.getNumberOfCameras(); i < n; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                return i;
            }
        }
        return -1;
    }

    int getFacing() {
        return facing;
    }

    void setFacing(int facing) {
        // Asking for the current facing does nothing, which avoids a needless reopen.
        if (this.facing == facing) {
            return;
        }
        this.facing = facing;
        // Listeners get onCameraClosed and then onCameraOpened; if no camera has the new facing,
        // the camera stays closed.
        if (camera != null) {
            stop();
            start();
        }
    }

    int getFlash() {
        return flash;
    }

    void setFlash(int flash) {
        // The value is stored even while the camera is closed, and start applies it on the next
        // open.
        this.flash = flash;
        if (camera != null) {
            applyFlash();
        }
    }

    private void applyFlash() {
        Camera.Parameters params = camera.getParameters();
        // Maps the CameraView constant to a platform flash mode; any other value means off.
        String mode = flash == CameraView.FLASH_TORCH ? Camera.Parameters.FLASH_MODE_TORCH
                : flash == CameraView.FLASH_ON ? Camera.Parameters.FLASH_MODE_ON
                : flash == CameraView.FLASH_AUTO ? Camera.Parameters.FLASH_MODE_AUTO
                : Camera.Parameters.FLASH_MODE_OFF;
        List<String> supported = params.getSupportedFlashModes();
        // A device without flash gives null or lacks the mode, and then the parameters are left
        // untouched.
        if (supported != null && supported.contains(mode)) {
            params.setFlashMode(mode);
            camera.setParameters(params);
        }
    }

    void takePicture() {
        if (camera == null) {
            return;
        }
        // Only the JPEG callback is given, so the listener receives the compressed image data.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera c) {
                listener.onPictureTaken(data);
                // taking a picture stops the preview; the viewfinder goes on
                if (camera != null) {
                    camera.startPreview();
                }
            }
        });
    }

    /**
     * Hands the camera to the recorder (unlocked, as its video source) or, with null, takes it back.
     */
    void bindRecorder(MediaRecorder recorder) {
        if (camera == null) {
            return;
        }
        if (recorder != null) {
            // The camera must be unlocked before setCamera so that MediaRecorder can use it.
            camera.unlock();
            recorder.setCamera(camera);
        } else {
            try {
                // reconnect takes the camera back after recording; if that fails, the camera is
                // released and the listener is told it closed.
                camera.reconnect();
            } catch (IOException e) {
                stop();
            }
        }
    }

    /**
     * Focuses on the area around (x, y), given as fractions of the view; ratio is the size of the
     * area as a fraction of the 2000-unit camera field.
     */
    void autoFocus(float x, float y, float ratio, final FocusCallback callback) {
        if (camera == null) {
            callback.onAutoFocus(false);
            return;
        }
        Camera.Parameters params = camera.getParameters();
        // Focus areas are set only on cameras that support them; other cameras focus on their
        // default area.
        if (params.getMaxNumFocusAreas() > 0) {
            // Example: x=0.5, y=0.25 and ratio=1 give half=100 and a centre of (0, -500). The
            // resulting rect is (-100, -600, 100, -400).
            int half = (int) (100 * ratio);
            int cx = (int) (x * 2000 - 1000);
            int cy = (int) (y * 2000 - 1000);
            Rect rect = new Rect(clamp(cx - half), clamp(cy - half), clamp(cx + half), clamp(cy + half));
            // 1000 is the highest weight a single focus area can have.
            params.setFocusAreas(Collections.singletonList(new Camera.Area(rect, 1000)));
            camera.setParameters(params);
        }
        // Cancels any focus in progress, so the callback answers this request.
        camera.cancelAutoFocus();
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera c) {
                callback.onAutoFocus(success);
            }
        });
    }

    /**
     * Keeps a coordinate inside the camera's -1000..1000 range; for example, 1100 becomes 1000.
     */
    private static int clamp(int v) {
        return Math.max(-1000, Math.min(1000, v));
    }
}
