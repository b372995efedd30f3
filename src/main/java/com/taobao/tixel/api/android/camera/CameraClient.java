package com.taobao.tixel.api.android.camera;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;

import com.taobao.taopai.media.ImageDescription;
import com.taobao.tixel.android.camera.CameraCharacteristicSet;
import com.taobao.tixel.android.camera.StreamConfiguration;
import com.taobao.tixel.api.media.ImageCaptureObserver;

public interface CameraClient {

    /**
     * Every callback receives the client that raised it, so one callback can serve several
     * clients.
     */
    public interface Callback {

        /**
         * camera opened, prepare for set flash light, zoom or other properties.
         */
        void onOpen(CameraClient client);

        void onConfigure(CameraClient client);

        void onPreviewStart(CameraClient client);

        void onStop(CameraClient client);

        /**
         * onError
         *
         * @param code   {@link android.hardware.Camera.CAMERA_ERROR_UNKNOWN}
         */
        void onError(CameraClient client, int code, @NonNull Exception e);
    }

    @Deprecated
    void setVideoStrategy(@NonNull VideoStrategy strategy);

    @Deprecated
    void setPictureStrategy(@NonNull PictureStrategy strategy);

    void setCallback(@Nullable Callback callback);

    /**
     * @return camera facing defined in {@link CameraUtils}, such as {@link CameraUtils#FACING_BACK}
     */
    int getFacing();

    void setFacing(int facing);

    boolean hasFrontFacingCamera();

    /**
     * if support camera flash light, returns true
     */
    @Deprecated
    boolean hasFlashlight();

    /**
     * @return true if it's open, false otherwise.
     */
    @Deprecated
    boolean getFlashlight();

    void setFlashlight(int option, int frame);

    /**
     * Control flash light, immediately if camera is open, otherwise once the camera is open and ready.
     */
    @Deprecated
    void setFlashlight(boolean enabled);

    /**
     * Tells the client whether camera permission is granted. The camera is opened only when it is
     * ready.
     */
    void setPermissionGranted(boolean ready);

    /**
     * open camera and start preview, will trigger {@link Callback}.
     */
    void start();

    /**
     * stop and release, will trigger {@link Callback}.
     */
    void stop();

    void startPreview();

    void stopPreview();

    void setDisplayRotation(int rotation);

    /**
     * auto focus
     */
    void autoFocus(float focusX, float focusY, float focusSize, AutoFocusCallback callback);

    boolean isAutoFocusActive();

    @Deprecated
    void setPreviewCaptureObserver(PreviewReceiver receiver);

    /**
     * Receivers are added and removed individually, so each add needs a matching remove.
     */
    void addCameraPreviewReceiver(PreviewReceiver receiver);

    void removeCameraPreviewReceiver(PreviewReceiver receiver);

    @Deprecated
    void setRecordingHint(boolean enabled);

    interface AutoFocusCallback {
        void onAutoFocus(boolean success, CameraClient client);
    }

    void setPictureCaptureObserver(@Nullable ImageCaptureObserver captureObserver);

    /**
     * take jpeg picture
     */
    void takePicture();

    /**
     * take picture with specified image format, arg is defined in {@link ImageFormat}
     */
    void takePicture(int format);

    void addOutputTarget(SurfaceHolder holder);

    void zoom(boolean zoomIn);

    @NonNull
    ImageDescription getPreviewImageDescription();

    @NonNull
    ImageDescription getPictureImageDescription();

    @Deprecated
    int getPreviewDisplayWidth();

    @Deprecated
    int getPreviewDisplayHeight();

    /**
     * Both may be null, so callers must check the result before use.
     */
    @Nullable
    CameraCharacteristicSet getActiveCameraCharacteristicSet();

    @Nullable
    StreamConfiguration getActiveStreamConfiguration();

    CaptureParameterSet getCaptureParameterSetAdapter();
}
