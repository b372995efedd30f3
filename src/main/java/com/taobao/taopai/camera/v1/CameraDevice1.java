/*
 * Wraps one opened legacy android.hardware.Camera and runs its work through eventHandler, a
 * Handler on the supplied HandlerThread. CallbackImpl turns camera callbacks (preview frames,
 * shutter, picture data and auto-focus results) into messages for that handler, and session
 * creation, request configuration, session clearing and close are posted to it as well, so these
 * tasks run one at a time on that thread and share the session, currentRequest and previewBuffers
 * fields. At most one CameraCaptureSession1 is current, and setSession stops the old session
 * before starting the new one. applyRequest writes a CaptureRequest1 into Camera.Parameters and
 * returns flags that handleFlags acts on. Closing releases the camera, quits the thread and
 * reports onClosed on stateHandler.
 */
package com.taobao.taopai.camera.v1;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;

import com.taobao.taopai.media.TimedImage;
import com.taobao.taopai.ref.AtomicRefCounted;
import com.taobao.taopai.ref.PassRef;
import com.taobao.taopai.util.ArrayUtil;
import com.taobao.tixel.api.android.camera.PreviewReceiver;
import com.taobao.tixel.api.media.ImageCaptureObserver;
import com.taobao.tixel.logging.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CameraDevice1 {
    private static final String TAG = "CameraDevice1";

    /**
     * One object receives every camera callback and also handles eventHandler's messages.
     */
    private final CallbackImpl callbackImpl = new CallbackImpl();
    private final CameraCharacteristics1 characteristics;
    private final StateCallback stateCallback;
    private final Handler stateHandler;
    private final Camera mCamera;
    private final HandlerThread thread;
    private final Handler eventHandler;

    public int id;

    /**
     * Preview buffers lent to the camera, matched back by their backing byte array. A null slot
     * marks a buffer already handed out with a frame, and addPreviewBuffer reuses it.
     */
    private final ArrayList<TimedImage<ByteBuffer>> previewBuffers = new ArrayList<>();
    /**
     * The last request written by applyRequest. isZoomChanged and isPreviewSizeChanged compare
     * against it, and updateZoomInfo and applySmoothZoom read from it.
     */
    private CaptureRequest1 currentRequest;
    private CameraCaptureSession1 session;
    /**
     * Set by startSmoothZoom and cleared only by cancelSmoothZoom.
     */
    private boolean smoothZooming;

    public CameraDevice1(
    int id,
    Camera camera,
    CameraCharacteristics1 characteristics,
    HandlerThread thread,
    StateCallback stateCallback,
    Handler stateHandler) {
        this.id = id;
        this.mCamera = camera;
        this.stateCallback = stateCallback;
        this.stateHandler = stateHandler;
        this.characteristics = characteristics;
        this.thread = thread;
        // Binding the handler to the thread's looper makes handleMessage run on the device thread.
        eventHandler = new Handler(thread.getLooper(), callbackImpl);

        mCamera.setErrorCallback(callbackImpl);
    }

    /**
     * Runs on the device thread for MSG_CLOSE. The session is stopped first. A failed release is
     * only logged, so the thread still quits and onClosed is still posted. quitSafely lets
     * messages that are already due be handled before the looper stops.
     */
    private void releaseCamera() {
        setSession(null);

        try {
            mCamera.release();
        } catch (Exception exception) {
            Log.e(TAG, "error releasing Camera", exception);
        }

        thread.quitSafely();
        notifyClosed();
    }

    private void resumeSession() {
        if (null == session) {
            return;
        }
        session.refillPreviewBuffers();
    }

    /**
     * On the shutter callback the current session flushes its preview.
     */
    private void notifyShutter() {
        if (null == session) {
            return;
        }
        session.flushPreview();
    }

    private void notifyClosed() {
        stateHandler.post(new Runnable() {
            @Override
            public void run() {
                stateCallback.onClosed(CameraDevice1.this);
            }
        });
    }

    /**
     * Stops a smooth zoom still in progress before starting a new one toward currentRequest.zoom.
     * Failures are logged, not thrown.
     */
    private void applySmoothZoom() {
        try {
            if (smoothZooming) {
                cancelSmoothZoom();
            }
            startSmoothZoom(currentRequest.zoom);
        } catch (Exception exception) {
            Log.e(TAG, "smooth zoom", exception);
        }
    }

    /**
     * Fills the zoom cache for each preview size on first use: a count of 0 means not yet read, so
     * max zoom and zoom ratios are queried from the camera once for the active preview size. It
     * reads currentRequest, so applyRequest calls it only after assigning that field. A preview
     * size missing from previewSizes is logged and the cache is left alone.
     */
    private void updateZoomInfo() throws Exception {
        if (characteristics.zoomSupported) {
            int index = ArrayUtil.indexOf(characteristics.previewSizes, currentRequest.previewSize);
            if (index < 0) {
                Log.errorFormat(TAG, "unexpected current preview size: %dx%d", currentRequest.previewSize[0], currentRequest.previewSize[1]);
                return;
            }

            if (characteristics.previewSizeCounts[index] == 0) {
                Camera.Parameters parameters = mCamera.getParameters();
                characteristics.previewSizeCounts[index] = parameters.getMaxZoom();
                characteristics.previewSizeRanges[index] = CameraCompat1.toIntArray(parameters.getZoomRatios());
            }
        }
    }

    private void cancelSmoothZoom() throws Exception {
        mCamera.stopSmoothZoom();
        smoothZooming = false;
    }

    /**
     * Finds the tracked buffer whose backing array is the same object the camera returned, empties
     * its slot so this class no longer owns it, and returns it. Returns null when the array is not
     * tracked, for example after releasePreviewBuffers.
     */
    private TimedImage<ByteBuffer> takePreviewBuffer(byte[] array) {
        final ArrayList<TimedImage<ByteBuffer>> list = previewBuffers;

        for (int i = 0, count = list.size(); i < count; ++i) {
            TimedImage<ByteBuffer> value = list.get(i);
            if (value != null && array == value.get().array()) {
                list.set(i, null);
                return value;
            }
        }

        return null;
    }

    /**
     * doStop on the old session always runs before doStart on the new one; passing null only
     * stops.
     */
    private void setSession(CameraCaptureSession1 session) {
        if (this.session != null) {
            this.session.doStop();
        }

        this.session = session;

        if (session != null) {
            session.doStart();
        }
    }

    /**
     * With no current request, any zoom counts as changed.
     */
    private boolean isZoomChanged(CaptureRequest1 requestState) {
        if (currentRequest == null || currentRequest.zoom != requestState.zoom) {
            return true;
        }
        return false;
    }

    public CameraCharacteristics1 getCharacteristics() {
        return characteristics;
    }

    /**
     * The receiver list is copied on the calling thread, so later changes by the caller do not
     * reach the session, which is built on the device thread.
     */
    public void createSession(@NonNull SurfaceHolder surface, @Nullable List<PreviewReceiver> previewReceivers, @Nullable ImageCaptureObserver captureObserver, @NonNull CameraCaptureSession1.StateCallback stateCallback, @NonNull Handler handler) {
        ArrayList<PreviewReceiver> list;
        if (previewReceivers != null) {
            list = new ArrayList<>(previewReceivers);
        } else {
            list = null;
        }
        eventHandler.post(() -> beginSession(surface, list, captureObserver, stateCallback, handler));
    }

    void postFocusArea(CameraCaptureSession1 cameraCaptureSession1, Camera.Area focusArea) {
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                cameraCaptureSession1.applyFocusArea(focusArea);
            }
        });
    }

    void postRequest(CameraCaptureSession1 cameraCaptureSession1, CaptureRequest1 request) {
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                cameraCaptureSession1.configure(request);
            }
        });
    }

    /**
     * Does nothing when a newer session has already replaced the one asking to be cleared.
     */
    private void clearSession(CameraCaptureSession1 session) {
        if (this.session != session) {
            return;
        }
        setSession(null);
    }

    public CaptureRequest1.Builder createRequestBuilder() {
        return new CaptureRequest1.Builder(characteristics);
    }

    private void setSessionFlag(boolean flag) {
        if (session == null) {
            return;
        }
        session.finishAutoFocus(flag);
    }

    public Camera getCamera() {
        return mCamera;
    }

    /**
     * Sets the areas and FOCUS_MODE_AUTO in one setParameters call. onAutoFocus later clears the
     * areas and switches back to continuous video focus. Errors are logged, not thrown.
     */
    void setFocusAreas(Camera.Area... focusAreas) {
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFocusAreas(Arrays.asList(focusAreas));
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            mCamera.setParameters(parameters);
        } catch (Exception exception) {
            Log.e(TAG, "failed to apply zoom value", exception);
        }
    }

    void setMeteringAreas(Camera.Area... meteringAreas) {
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setMeteringAreas(Arrays.asList(meteringAreas));
            mCamera.setParameters(parameters);
        } catch (Exception exception) {
            Log.e(TAG, "failed to apply metering area", exception);
        }
    }

    private void startSmoothZoom(int value) throws Exception {
        mCamera.startSmoothZoom(value);
        smoothZooming = true;
    }

    /**
     * An untracked array is dropped. A tracked buffer with no session to receive it is released
     * here. Otherwise the buffer passes to the session.
     */
    private void handlePreviewFrame(byte[] preview) {
        TimedImage<ByteBuffer> buffer = takePreviewBuffer(preview);
        if (buffer == null) {
            Log.i(TAG, "discarding obsoleted preview frame: " + preview);
            return;
        }

        if (session == null) {
            Log.e(TAG, "unexpected preview buffer: " + buffer);
            buffer.release();
            return;
        }

        session.onPreviewFrame(buffer);
    }

    private void handlePicture(byte[] data) {
        if (session == null) {
            return;
        }
        session.onPictureTaken(data, null);
    }

    /**
     * With the buffer-based callback, frames arrive only in arrays given through addPreviewBuffer.
     */
    void startPreview() throws Exception {
        mCamera.setPreviewCallbackWithBuffer(callbackImpl);
        mCamera.startPreview();
    }

    void stopPreview() throws Exception {
        mCamera.stopPreview();
    }

    /**
     * Compares array references, not contents. matchSize and findIntArray return stored instances,
     * so an unchanged size keeps the same reference.
     */
    boolean isPreviewSizeChanged(CaptureRequest1 requestState) {
        if (null == currentRequest || currentRequest.previewSize != requestState.previewSize) {
            return true;
        }
        return false;
    }

    /**
     * Takes over the caller's reference. If the camera rejects the array, the buffer is released
     * and false is returned. On success it fills the last empty slot found, or appends when there
     * is none.
     */
    boolean addPreviewBuffer(@PassRef TimedImage<ByteBuffer> buffer) {
        try {
            mCamera.addCallbackBuffer(buffer.get().array());
        } catch (Exception exception) {
            Log.e(TAG, "failed to add preview buffer", exception);
            buffer.release();
            return false;
        }

        int empty = -1;
        for (int i = 0, imax = previewBuffers.size(); i < imax; ++i) {
            if (previewBuffers.get(i) == null) {
                empty = i;
            }
        }

        if (empty >= 0) {
            previewBuffers.set(empty, buffer);
        } else {
            previewBuffers.add(buffer);
        }

        return true;
    }

    void takePicture() throws Exception {
        // The shutter and JPEG callbacks go to callbackImpl; no raw or postview callback is
        // requested.
        mCamera.takePicture(callbackImpl, null, null, callbackImpl);
    }

    /**
     * Releases every buffer still held and empties the list, so frames that later come back in
     * these arrays are discarded by handlePreviewFrame.
     */
    void releasePreviewBuffers() {
        for (AtomicRefCounted<ByteBuffer> buffer : previewBuffers) {
            if (buffer != null) {
                buffer.release();
            }
        }
        previewBuffers.clear();
    }

    final void beginSession(SurfaceHolder holder, List previewReceivers, ImageCaptureObserver captureObserver, CameraCaptureSession1.StateCallback callback, Handler handler) {
        setSession(new CameraCaptureSession1(this, holder, previewReceivers, captureObserver, callback, handler));
    }

    void autoFocus() throws Exception {
        mCamera.autoFocus(callbackImpl);
    }

    void postRequestCompleted(CameraCaptureSession1 session, CaptureRequest1 completedRequest) {
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                session.stopRepeating(completedRequest);
            }
        });
    }

    /**
     * Copies the list before posting, as createSession does, and applies it to whichever session
     * is current when the message runs.
     */
    public void setPreviewReceivers(List<PreviewReceiver> previewReceivers) {
        ArrayList<PreviewReceiver> list;
        if (previewReceivers != null) {
            list = new ArrayList<>(previewReceivers);
        } else {
            list = null;
        }
        eventHandler.post(() -> updatePreviewReceivers(list));
    }

    final void updatePreviewReceivers(List list) {
        if (session != null) {
            session.setPreviewReceivers(list);
        }
    }

    void requestClearSession(CameraCaptureSession1 session) {
        // Sent through the message queue, so it is handled in order after frames and requests
        // already queued.
        eventHandler.obtainMessage(MSG_CLEAR_SESSION, session).sendToTarget();
    }

    /**
     * Returns at once. onClosed is reported on stateHandler after the camera has been released.
     */
    public void close() {
        // The camera is released on the device thread.
        eventHandler.sendEmptyMessage(MSG_CLOSE);
    }

    void setPreviewDisplay(SurfaceHolder surface) throws Exception {
        mCamera.setPreviewDisplay(surface);
    }

    void requestResumeSession() {
        eventHandler.obtainMessage(MSG_RESUME_SESSION).sendToTarget();
    }

    /**
     * Reads the current parameters, overwrites them from state and writes them back in one
     * setParameters call. Zoom is set directly when preview is starting or smooth zoom is
     * unsupported. Otherwise a changed zoom is returned as FLAG_SMOOTH_ZOOM so handleFlags can
     * animate it after the parameters are applied.
     */
    int applyRequest(CaptureRequest1 state, boolean startPreview) throws Exception {
        int flags = 0;
        Camera.Parameters parameters = mCamera.getParameters();

        mCamera.setDisplayOrientation(state.recordingHint);
        mCamera.enableShutterSound(false);
        parameters.setPreviewSize(state.previewSize[0], state.previewSize[1]);
        parameters.setPreviewFormat(state.maxFrameRate);
        parameters.setPreviewFpsRange(state.fpsRange[0], state.fpsRange[1]);
        parameters.setPictureSize(state.pictureSize[0], state.pictureSize[1]);
        parameters.setPictureFormat(state.pictureFormat);
        parameters.setRotation(state.rotation);
        parameters.setJpegQuality(state.jpegQuality);
        parameters.setJpegThumbnailQuality(state.jpegThumbnailQuality);
        parameters.setJpegThumbnailSize(state.previewSizes[0], state.previewSizes[1]);

        {
            // Flash and focus are set only when the conversion gives a mode; null leaves the
            // camera's current setting.
            String theValue = CameraCompat1.toFlashMode(state.focusMode, parameters);
            if (theValue != null) {
                parameters.setFlashMode(theValue);
            }
        }

        {
            final String theValue = CameraCompat1.formatFocusMode(state.exposureCompensation);
            if (theValue != null) {
                parameters.setFocusMode(theValue);
            }
        }

        if (characteristics.videoStabilizationSupported) {
            parameters.setVideoStabilization(state.smoothZoom);
        }
        parameters.setRecordingHint(state.videoStabilization);

        if (characteristics.zoomSupported) {
            if (startPreview || !characteristics.smoothZoomSupported) {
                // set immediately
                parameters.setZoom(state.zoom);
            } else {
                // gradually apply
                if (isZoomChanged(state)) {
                    // FLAG_SMOOTH_ZOOM is only set when the zoom differs from the current
                    // request's.
                    flags |= FLAG_SMOOTH_ZOOM;
                }
            }
        }

        mCamera.setParameters(parameters);
        // Must come after the zoom check above, which compares against the previous request, and
        // before updateZoomInfo, which reads the new one.
        currentRequest = state;

        try {
            updateZoomInfo();
        } catch (Exception exception) {
            Log.e(TAG, "doUpdateZoomInfo", exception);
        }

        return flags;
    }

    /**
     * Takes the flags returned by applyRequest.
     */
    void handleFlags(int flags) throws Exception {
        if ((flags & FLAG_SMOOTH_ZOOM) > 0) {
            applySmoothZoom();
        }
    }

    /**
     * Any failure while reading parameters counts as unsupported.
     */
    boolean isAutoFocusSupported() {
        try {
            List<String> list = mCamera.getParameters().getSupportedFocusModes();
            return list != null && list.contains(Camera.Parameters.FOCUS_MODE_AUTO);
        } catch (Exception exception) {
            Log.e(TAG, "failed to get focus mode", exception);
        }

        return false;
    }

    /**
     * Bit flag returned by applyRequest. The MSG_ constants below are separate message codes for
     * eventHandler.
     */
    private static final int FLAG_SMOOTH_ZOOM = 1;
    private static final int MSG_PREVIEW_FRAME = 1;
    private static final int MSG_RESUME_SESSION = 2;
    private static final int MSG_CLOSE = 3;
    private static final int MSG_CLEAR_SESSION = 4;
    private static final int MSG_AUTO_FOCUS = 5;
    private static final int MSG_SHUTTER = 6;
    private static final int MSG_PICTURE_TAKEN = 7;

    private class CallbackImpl
    implements
    Camera.PreviewCallback,
    Camera.ErrorCallback,
    Camera.PictureCallback,
    Handler.Callback,
    Camera.AutoFocusCallback,
    Camera.ShutterCallback {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
            case MSG_PREVIEW_FRAME:
                handlePreviewFrame((byte[]) message.obj);
                break;

            case MSG_RESUME_SESSION:
                resumeSession();
                break;

            case MSG_CLOSE:
                releaseCamera();
                break;

            case MSG_CLEAR_SESSION:
                clearSession((CameraCaptureSession1) message.obj);
                break;

            case MSG_AUTO_FOCUS:
                setSessionFlag(message.arg1 != 0);
                break;

            case MSG_SHUTTER:
                notifyShutter();
                break;

            case MSG_PICTURE_TAKEN:
                handlePicture((byte[]) message.obj);
                break;

            default:
                break;
            }
            return false;
        }

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            try {
                camera.cancelAutoFocus();
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFocusAreas(null);
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                camera.setParameters(parameters);
            } catch (Exception exception) {
                Log.e(TAG, "", exception);
            }
            eventHandler.obtainMessage(MSG_AUTO_FOCUS, success ? 1 : 0, 0).sendToTarget();
        }

        @Override
        public void onError(int error, Camera camera) {

        }

        @Override
        public void onPictureTaken(byte[] array, Camera camera) {
            eventHandler.obtainMessage(MSG_PICTURE_TAKEN, array).sendToTarget();
        }

        @Override
        public void onPreviewFrame(byte[] array, Camera camera) {
            eventHandler.obtainMessage(MSG_PREVIEW_FRAME, array).sendToTarget();
        }

        @Override
        public void onShutter() {
            eventHandler.obtainMessage(MSG_SHUTTER).sendToTarget();
        }
    }

    /**
     * onClosed is posted on stateHandler after the camera has been released.
     */
    public interface StateCallback {
        void onOpened(CameraDevice1 device);

        void onClosed(CameraDevice1 device);

        void onError(CameraDevice1 device, int error, Exception exception);
    }
}
