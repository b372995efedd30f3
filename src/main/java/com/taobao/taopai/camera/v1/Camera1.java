/*
 * Drives a device camera through a two-stage asynchronous lifecycle. A DeviceLoader opens the
 * camera for the selected id. Once the device, its request builder and a live surface all exist, a
 * SessionLoader creates a capture session whose repeating request carries the preview settings.
 * Public calls only record state and then call doStart or startSessionIfReady, which proceed only
 * when their preconditions hold, so a call made too early is picked up when the missing piece
 * arrives. Loader objects double as cancellation tokens, and setting changes go into the shared
 * requestBuilder before being pushed to the running session.
 */
package com.taobao.taopai.camera.v1;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.support.v4.math.MathUtils;
import android.view.SurfaceHolder;

import com.taobao.taopai.camera.CameraImpl;
import com.taobao.taopai.camera.CameraUtil;
import com.taobao.taopai.media.ImageDescription;
import com.taobao.taopai.util.ArrayUtil;
import com.taobao.tixel.android.camera.CameraCharacteristicSet;
import com.taobao.tixel.android.camera.StreamConfiguration;
import com.taobao.tixel.android.view.SurfaceSupport;
import com.taobao.tixel.api.android.camera.CameraClient;
import com.taobao.tixel.api.android.camera.CaptureParameterSet;
import com.taobao.tixel.api.android.camera.PreviewReceiver;
import com.taobao.tixel.api.media.ImageCaptureObserver;
import com.taobao.tixel.logging.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers as a SurfaceHolder.Callback so that surface creation and destruction drive session
 * start and teardown.
 */
public class Camera1 extends CameraImpl implements SurfaceHolder.Callback {

    private static final String TAG = Camera1.class.getSimpleName();

    private final CameraManager1 cameraManager = new CameraManager1();
    private final CameraClient.Callback callback;
    private SurfaceHolder surfaceHolder;
    /**
     * Passed to the device on session creation; the add methods keep nulls and duplicates out.
     */
    private List<PreviewReceiver> previewReceivers = new ArrayList<>();

    private ImageCaptureObserver pictureCaptureObserver;

    /**
     * Non-null from onDeviceOpened until the matching onDeviceClosed.
     */
    private CameraDevice1 cameraDevice;
    /**
     * Non-null while an open is in flight, and still after doStop cancels it, until the loader
     * reports onClosed or onError.
     */
    private DeviceLoader deviceLoader;
    /**
     * Set when session creation is requested; while set it blocks a second request until
     * closeSession clears it.
     */
    private SessionLoader sessionLoader;
    private CameraCaptureSession1 captureSession;

    private CameraCharacteristics1 characteristics;
    /**
     * Replaced on each device open and left in place on close; holds every request setting used by
     * build.
     */
    private CaptureRequest1.Builder requestBuilder;

    /**
     * Recomputed by applyConfiguration from the preview size, sensor orientation, facing and
     * display rotation.
     */
    private final Matrix sensorMatrix;

    /**
     * True between surfaceCreated and either surfaceDestroyed or a holder swap.
     */
    private boolean surfaceAvailable;
    /**
     * doStart opens nothing while this is false.
     */
    private boolean started;
    /**
     * Set by the first onActive of a session and cleared by closeSession; zoom requires it.
     */
    private boolean previewStarted;
    /**
     * Cleared whenever a new repeating request is submitted and set again when the session reports
     * active, so zoom pushes updates only to a settled session.
     */
    private boolean sessionActive;
    private final int flags;

    /**
     * camera sensor orientation in display orientation
     */
    private int cameraOrientation;

    /**
     * Upper bound in frames per second for computeFpsRange, compared against ranges scaled by
     * 1000.
     */
    private int maxFps = 30;
    /**
     * applyConfiguration replaces these with new objects rather than mutating them, so a reference
     * obtained earlier keeps the older values.
     */
    private ImageDescription previewDescription = new ImageDescription();
    private ImageDescription pictureDescription = new ImageDescription();

    private final CaptureParameterSetImpl captureParameters = new CaptureParameterSetImpl();
    private final StreamConfigurationImpl streamConfiguration = new StreamConfigurationImpl();

    /**
     * screen rotation in display orientation
     */
    private int displayRotation;

    /**
     * Starts at -1, which isValidCameraId rejects, so nothing opens until setFacing picks a
     * camera.
     */
    private int id = -1;

    private Handler mHandler;

    /**
     * onPreviewStart fires once per session, because previewStarted is reset only by closeSession.
     */
    private void markPreviewStarted() {
        this.sessionActive = true;
        if (!this.previewStarted) {
            this.previewStarted = true;
            this.callback.onPreviewStart(this);
        }
    }

    /**
     * Needs an open device, no pending session creation and a live surface. Each event that
     * supplies a missing piece (device opened, surface created, receivers, observer or
     * configuration changed) calls this again.
     */
    private void startSessionIfReady() {
        if (null == this.cameraDevice || null != this.sessionLoader || !this.surfaceAvailable) {
            return;
        }
        this.sessionLoader = new SessionLoader();
        this.cameraDevice.createSession(this.surfaceHolder, this.previewReceivers, this.pictureCaptureObserver, this.sessionLoader, mHandler);
    }

    /**
     * Starts the repeating request from the current builder once a session is configured;
     * sessionActive stays false until onActive.
     */
    private void applyPreviewRequest() {
        if (null == this.captureSession) {
            return;
        }

        this.sessionActive = false;
        this.captureSession.setRepeatingRequest(this.requestBuilder.build());
    }

    /**
     * Without a session the change stays in the builder and is used when the next session is
     * configured.
     */
    private void applyRequestUpdate() {
        if (null == this.captureSession) {
            return;
        }

        this.sessionActive = false;
        this.captureSession.setRepeatingRequest(this.requestBuilder.build());
    }

    /**
     * Cancelling the loader turns its pending callbacks into no-ops, and a session configured
     * after cancellation is closed by the loader itself, so closing and immediately restarting
     * does not keep a stale session.
     */
    private void closeSession() {
        this.sessionActive = false;
        this.previewStarted = false;
        if (null != this.captureSession) {
            this.captureSession.close();
            this.captureSession = null;
        }
        if (null != this.sessionLoader) {
            this.sessionLoader.cancel();
            this.sessionLoader = null;
        }
    }

    private static int clamp(int v, int min, int max) {
        return v > max ? max : (v < min ? min : v);
    }

    /**
     * Converts a tap position, given as fractions 0..1 of the preview, into a Camera.Area
     * rectangle in the -1000..1000 range. The point is mirrored and rotated back around the
     * centre, then a square of 300 × sizeFactor units is centred on it, each edge clamped.
     * Example: x = y = 0.5 and sizeFactor 1 give x0 = y0 = 0 and the rect (-150, -150, 150, 150).
     * At x = 1.0 with no mirror or rotation, x0 = 1000 and the right edge clamps from 1150 to
     * 1000, so the area shrinks.
     */
    private Rect toFocusRect(float x, float y, float sizeFactor) {
        final int base = 300;
        // intValue truncates: sizeFactor 1.5 gives 450, and 0.999 gives 299.
        final int size = Float.valueOf(base * sizeFactor).intValue();
        final float[] point = new float[2];
        point[0] = x;
        point[1] = y;
        final int rotation = CameraUtil.getPreviewRotation(this.characteristics.orientation, this.characteristics.facing, this.displayRotation);
        final Matrix matrix = new Matrix();
        // mirror horizontally for facing 0
        matrix.setScale(this.characteristics.facing == 0 ? -1 : 1, 1, 0.5f, 0.5f);
        matrix.postRotate(-rotation, 0.5f, 0.5f);
        matrix.mapPoints(point);

        final int x0 = (int) (point[0] * 2000 - 1000);
        final int y0 = (int) (point[1] * 2000 - 1000);
        final int halfSize = size / 2;
        final RectF rect = new RectF(
            clamp(x0 - halfSize, -1000, 1000),
            clamp(y0 - halfSize, -1000, 1000),
            clamp(x0 + halfSize, -1000, 1000),
            clamp(y0 + halfSize, -1000, 1000)
        );

        return new Rect(
            Math.round(rect.left),
            Math.round(rect.top),
            Math.round(rect.right),
            Math.round(rect.bottom)
        );
    }

    /**
     * Without a session the callback gets false at once instead of waiting.
     */
    private void focusAt(Rect rect, int weight, CameraClient.AutoFocusCallback callback) {
        if (null == this.captureSession) {
            callback.onAutoFocus(false, this);
            return;
        }

        final Camera.Area area = new Camera.Area(rect, weight);
        // notifyAutoFocus drops the raw Camera, so the client sees this Camera1 instead.
        this.captureSession.autoFocus(area, (success, camera) -> {
            this.notifyAutoFocus(callback, success, camera);
        });
    }

    public Camera1(CameraClient.Callback callback, Handler handler, int flags) {
        this.sensorMatrix = new Matrix();
        this.callback = callback;
        this.mHandler = handler;
        this.flags = flags;
    }

    @Override
    public String toString() {
        return "Camera1";
    }

    @Override
    public void addCameraPreviewReceiver(PreviewReceiver output) {
        if (null == output || this.previewReceivers.contains(output)) {
            return;
        }
        this.previewReceivers.add(output);
        if (null == this.cameraDevice || this.previewReceivers.size() == 1) {
            this.closeSession();
            this.startSessionIfReady();
        } else {
            this.cameraDevice.setPreviewReceivers(this.previewReceivers);
        }
    }

    @Override
    public void addOutputTarget(SurfaceHolder surfaceHolder) {
        if (null != this.surfaceHolder) {
            this.surfaceHolder.removeCallback(this);
            this.surfaceAvailable = false;
        }

        this.surfaceHolder = surfaceHolder;

        if (null != this.surfaceHolder) {
            this.surfaceHolder.addCallback(this);
        }
    }

    @Override
    public void autoFocus(float x, float y, float sizeFactor, CameraClient.AutoFocusCallback callback) {
        if (null == this.characteristics) {
            callback.onAutoFocus(false, this);
            return;
        }

        final Rect rect = this.toFocusRect(x, y, sizeFactor);
        this.focusAt(rect, 1000, callback);
    }

    @Override
    public CameraCharacteristicSet getActiveCameraCharacteristicSet() {
        return this.characteristics;
    }

    @Override
    public StreamConfiguration getActiveStreamConfiguration() {
        return this.streamConfiguration;
    }

    @Override
    public CaptureParameterSet getCaptureParameterSetAdapter() {
        return this.captureParameters;
    }

    @Override
    public int getFacing() {
        if (!this.isValidCameraId()) {
            Log.r(TAG, "invalid camera id: %d", this.id);
            return 0;
        }

        final CameraCharacteristics1 characteristics;

        try {
            characteristics = this.cameraManager.getCharacteristics(this.id);
        } catch (Exception e) {
            Log.e(TAG, "camera service may have died", e);
            return 0;
        }

        return characteristics.facing;
    }

    @Override
    public boolean getFlashlight() {
        if (null == this.requestBuilder) {
            return false;
        }

        switch (this.requestBuilder.getFocusMode()) {
            case 2:
            case 3:
            case 5:
                return true;
            default:
                return false;
        }
    }

    @Override
    public ImageDescription getPictureImageDescription() {
        return this.pictureDescription;
    }

    @Override
    public ImageDescription getPreviewImageDescription() {
        return this.previewDescription;
    }

    @Override
    public boolean hasFrontFacingCamera() {
        final int cameraCount = this.cameraManager.getCameraCount();

        for (int i = 0; i < cameraCount; ++i) {
            final CameraCharacteristics1 characteristics;
            try {
                characteristics = this.cameraManager.getCharacteristics(i);
            } catch (Exception e) {
                Log.e(TAG, "camera service may have died", e);
                continue;
            }

            if (characteristics.facing == 0) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean isAutoFocusActive() {
        if (null == this.captureSession) {
            return false;
        }

        switch (this.requestBuilder.getExposureCompensation()) {
            case 1:
            case 3:
            case 4:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void removeCameraPreviewReceiver(PreviewReceiver output) {
        if (this.previewReceivers.remove(output) && null != this.cameraDevice) {
            this.cameraDevice.setPreviewReceivers(this.previewReceivers);
        }
    }

    @Override
    public void setDisplayRotation(int rotation) {
        this.displayRotation = SurfaceSupport.getRotationDegrees(rotation);
    }

    @Override
    public void setFacing(int facing) {

        int candidate = this.id;
        final int cameraCount = this.cameraManager.getCameraCount();

        for (int i = 0; i < cameraCount; ++i) {
            final CameraCharacteristics1 characteristics;
            try {
                characteristics = this.cameraManager.getCharacteristics(i);
            } catch (Exception e) {
                Log.e(TAG, "camera service may have died", e);
                continue;
            }

            if (characteristics.facing == facing) {
                candidate = i;
            }
        }

        this.setCameraId(candidate);
    }

    @Override
    public void setFlashlight(int mode, int state) {
        if (null == this.captureSession) {
            return;
        }

        final int[] values = this.cameraDevice.getCharacteristics().flashModes;
        int value = 0;

        switch (mode) {
            case 2:
                value = CameraUtil.pickSupportedValue(values, 4, 5, 3, 2, 0);
                break;
            case 3:
                value = CameraUtil.pickSupportedValue(values, 3, 2, 5, 4, 0);
                break;
            case 4:
                value = CameraUtil.pickSupportedValue(values, 5, 4, 3, 2, 0);
                break;
            default:
                if (state == 2) {
                    value = CameraUtil.pickSupportedValue(values, 2, 3, 5, 4, 0);
                }
                break;
        }

        this.requestBuilder.setFocusMode(value);
        this.applyRequestUpdate();
    }

    @Override
    public void setFlashlight(boolean flag) {
        if (null == this.captureSession) {
            return;
        }

        final int[] values = this.cameraDevice.getCharacteristics().flashModes;
        int value = 0;

        if (flag) {
            value = CameraUtil.pickSupportedValue(values, 2, 5, 3, 0);
        }

        this.requestBuilder.setFocusMode(value);
        this.applyRequestUpdate();
    }

    @Override
    public void setPictureCaptureObserver(ImageCaptureObserver output) {
        if (this.pictureCaptureObserver == output) {
            return;
        }
        this.pictureCaptureObserver = output;
        this.closeSession();
        this.startSessionIfReady();
    }

    @Override
    public void setPreviewCaptureObserver(PreviewReceiver previewReceiver) {
        if (null == previewReceiver) {
            return;
        }
        if (this.previewReceivers.size() == 1 && this.previewReceivers.contains(previewReceiver)) {
            return;
        }
        boolean shouldStartImmediate = this.previewReceivers.isEmpty();
        this.previewReceivers.clear();
        this.previewReceivers.add(previewReceiver);

        if (null == this.cameraDevice || shouldStartImmediate) {
            this.closeSession();
            this.startSessionIfReady();
        } else {
            this.cameraDevice.setPreviewReceivers(this.previewReceivers);
        }
    }

    @Override
    public void setRecordingHint(boolean state) {
        this.streamConfiguration.recordingHint = state;
    }

    @Override
    public void start() {
        this.started = true;
        this.doStart();
    }

    @Override
    public void startPreview() {
    }

    @Override
    public void stop() {
        this.started = false;
        this.doStop();
    }

    @Override
    public void stopPreview() {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.surfaceAvailable = true;
        this.doStart();
        this.startSessionIfReady();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.surfaceAvailable = false;
        this.closeSession();
    }

    @Override
    public void takePicture() {
        if (null == this.captureSession) {
            Log.e(TAG, "no active session");
            return;
        }

        this.requestBuilder.setPreviewFormat(0);
        this.captureSession.capture(this.requestBuilder.build());
    }

    @Override
    public void takePicture(int previewFormat) {
        if (null == this.captureSession) {
            Log.e(TAG, "no active session");
            return;
        }

        this.requestBuilder.setPreviewFormat(previewFormat);
        this.captureSession.capture(this.requestBuilder.build());
    }

    @Override
    public void zoom(boolean zoomIn) {
        if (!this.isPreviewActive()) {
            return;
        }

        final int rawZoom = this.requestBuilder.getZoom() + (zoomIn ? 1 : -1);
        final int zoom = MathUtils.clamp(rawZoom, 0, this.getMaxZoom());
        this.requestBuilder.setZoom(zoom);

        if (!this.isSessionActive()) {
            return;
        }

        this.applyRequestUpdate();
    }

    /**
     * Runs when a loader ends without handing over a device. Clearing it lets doStart open the
     * current id, which is how setCameraId's reopen proceeds after a cancelled open.
     */
    private void onLoaderFinished(DeviceLoader deviceLoader) {
        if (deviceLoader != this.deviceLoader) {
            return;
        }

        this.deviceLoader = null;
        this.doStart();
    }

    /**
     * If characteristics cannot be read, the open is reported as error 0 and the device is closed.
     * Otherwise the device becomes current, a fresh builder is made, onOpen fires before
     * applyConfiguration fills the builder, and session creation is attempted.
     */
    private void onDeviceOpened(DeviceLoader loader, CameraDevice1 device) {
        try {
            this.characteristics = this.cameraManager.getCharacteristics(device.id);
        } catch (Exception e) {
            this.onDeviceError(loader, device, 0, e);
            device.close();
            return;
        }

        this.cameraDevice = device;
        this.deviceLoader = null;

        this.requestBuilder = device.createRequestBuilder();
        this.callback.onOpen(this);

        this.applyConfiguration();
        this.startSessionIfReady();
    }

    /**
     * Errors from a loader that is not current are dropped. The current loader is cleared without
     * reopening, so the camera stays closed until doStart runs again.
     */
    private void onDeviceError(DeviceLoader loader, CameraDevice1 device, int errorCode, Exception e) {

        if (this.deviceLoader != loader) {
            Log.e(TAG, "unexpected device loader, device error ignored");
            return;
        }

        this.deviceLoader = null;
        this.callback.onError(this, errorCode, e);

    }

    private void onSessionConfigured(CameraCaptureSession1 session) {
        this.captureSession = session;
        this.applyPreviewRequest();
    }

    /**
     * A close from a device that is no longer current is ignored. Otherwise doStart reopens with
     * the current id if still started, for example after setCameraId changed it.
     */
    private void onDeviceClosed(CameraDevice1 device) {

        if (this.cameraDevice != device) {
            return;
        }

        this.cameraDevice = null;
        this.characteristics = null;
        this.callback.onStop(this);
        this.doStart();
    }

    /**
     * Keeps at most one device: it returns while a loader is pending or a device is open, when not
     * started, or when the id is out of range.
     */
    private void doStart() {
        if (null != this.deviceLoader || null != this.cameraDevice) {
            return;
        }

        if (!this.started) {
            return;
        }

        if (!this.isValidCameraId()) {
            Log.s(TAG, "invalid camera id: %d", this.id);
            return;
        }

        this.deviceLoader = new DeviceLoader(this.id);
        this.deviceLoader.start();
    }

    /**
     * The loader is only cancelled, not cleared, and stays in deviceLoader until its onClosed or
     * onError arrives, which keeps doStart from opening a second device meanwhile.
     */
    private void doStop() {
        this.closeSession();

        if (null != this.deviceLoader) {
            this.deviceLoader.cancel();
        }

        if (null != this.cameraDevice) {
            this.cameraDevice.close();
        }
    }

    /**
     * Finds the current preview size in previewSizes and returns the previewSizeCounts entry at
     * the same index.
     */
    private int getMaxZoom() {
        if (null == this.characteristics) {
            return 0;
        }
        final int[] previewSize = this.requestBuilder.getPreviewSize();
        final int previewSizeIndex = ArrayUtil.indexOf(this.characteristics.previewSizes, previewSize);
        return this.characteristics.previewSizeCounts[previewSizeIndex];
    }

    /**
     * If something is open or opening, the doStart here returns at once, and the new id opens
     * later through onDeviceClosed or onLoaderFinished; otherwise it opens immediately.
     */
    private void setCameraId(int id) {
        if (this.id == id) {
            return;
        }

        this.doStop();
        this.id = id;

        this.doStart();
    }

    private boolean isSessionActive() {
        if (null == this.captureSession) {
            return false;
        }
        if (!this.sessionActive) {
            return false;
        }

        return true;
    }

    /**
     * Copies the stream configuration and display state into the builder, rebuilds both image
     * descriptions and then calls onConfigure. It needs characteristics and a builder, so it runs
     * only after a device has opened.
     */
    private boolean applyConfiguration() {
        boolean restartRequired = false;
        // flag bit 8 keeps the recording hint from taking effect
        final boolean forceDisableVideoStabilization = (this.flags & 8) != 0;
        final boolean videoStabilization = this.streamConfiguration.recordingHint && !forceDisableVideoStabilization;

        // Changing stabilization or preview size needs a new session. The return value reports
        // whether one is needed.
        if (this.requestBuilder.isVideoStabilization() != videoStabilization) {
            restartRequired = true;
            this.requestBuilder.setVideoStabilization(videoStabilization);
        }

        // With stabilization, candidate 3 is tried before 4, otherwise 4 before 3, with the
        // device's current focus mode as the last argument. The pick is written to the
        // exposure-compensation field.
        int focusMode = 0;
        if (videoStabilization) {
            focusMode = CameraUtil.pickSupportedValue(this.characteristics.focusModes, 3, 4, this.characteristics.focusMode);
        } else {
            focusMode = CameraUtil.pickSupportedValue(this.characteristics.focusModes, 4, 3, this.characteristics.focusMode);
        }
        this.requestBuilder.setExposureCompensation(focusMode);

        final int[] previewSize;
        // A null configured size keeps the builder's current size, so no restart is flagged for
        // it.
        previewSize = (null != this.streamConfiguration.previewSize) ? (this.streamConfiguration.previewSize) : (this.requestBuilder.getPreviewSize());
        if (CameraUtil.isDifferent(this.requestBuilder.getPreviewSize(), previewSize)) {
            this.requestBuilder.setPreviewSize(previewSize);
            restartRequired = true;
        }
        final int[] pictureSize = this.streamConfiguration.pictureSize;
        if (null != pictureSize) {
            this.requestBuilder.setPictureSize(pictureSize);
        }

        // The preview rotation is written to the builder through setRecordingHint and also kept in
        // cameraOrientation.
        final int orientation = CameraUtil.getPreviewRotation(this.characteristics.orientation, this.characteristics.facing, this.displayRotation);
        this.requestBuilder.setRecordingHint(orientation);
        this.cameraOrientation = orientation;

        final int previewWidth = previewSize[0];
        final int previewHeight = previewSize[1];
        CameraUtil.applyPreviewTransform(this.sensorMatrix, previewWidth, previewHeight, this.characteristics.orientation, this.characteristics.facing, this.displayRotation);

        final int devOrientation = CameraUtil.getDisplayOrientation(this.characteristics.facing, orientation);

        final ImageDescription previewDescription = new ImageDescription();
        previewDescription.width = previewWidth;
        previewDescription.height = previewHeight;
        previewDescription.orientation = devOrientation;
        previewDescription.pixelFormat = 0;
        this.previewDescription = previewDescription;

        final ImageDescription pictureDescription = new ImageDescription();
        // Without a picture size the description keeps ImageDescription's defaults.
        if (null != pictureSize) {
            pictureDescription.orientation = devOrientation;
            pictureDescription.width = pictureSize[0];
            pictureDescription.height = pictureSize[1];
        } else {
            Log.i(TAG, "picture output disabled");
        }
        this.pictureDescription = pictureDescription;

        this.callback.onConfigure(this);

        return restartRequired;
    }

    /**
     * Checked against the live camera count, so -1 and ids past the count are both rejected.
     */
    private boolean isValidCameraId() {
        return this.id >= 0 && this.id < this.cameraManager.getCameraCount();
    }

    private boolean isPreviewActive() {
        if (null == this.captureSession) {
            return false;
        }
        if (!this.previewStarted) {
            return false;
        }
        return true;
    }

    /**
     * Walks the ranges keeping a running pick. It skips ranges whose min equals max, whose min is
     * negative or whose max exceeds maxFps × 1000. A range replaces the pick only if both its max
     * and its span are at least the pick's. With maxFps 30, the ranges (15000, 30000), (30000,
     * 30000), (7000, 30000) and (24000, 60000) end on (7000, 30000). Returns null when nothing
     * qualifies or the lookup throws, as it does with no device open.
     */
    private int[] computeFpsRange() {
        final int fpsMax = this.maxFps;
        final int[][] ranges;
        try {
            ranges = this.cameraDevice.getCharacteristics().previewFpsRanges;
        } catch (Exception e) {
            Log.e(TAG, "", e);
            return null;
        }

        if (null == ranges || ranges.length == 0) {
            Log.e(TAG, "Failed to get FPS ranges.");
            return null;
        }

        int[] previousMax = null;
        for (int[] range : ranges) {
            final int min = range[0];
            final int max = range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];

            if (min == max || min < 0 || max > fpsMax * 1000) {
                continue;
            }

            if (null != previousMax) {
                if (max < previousMax[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]) {
                    continue;
                }
                if (max - min < previousMax[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] - previousMax[Camera.Parameters.PREVIEW_FPS_MIN_INDEX]) {
                    continue;
                }
            }

            previousMax = range;
        }

        return previousMax;
    }

    /**
     * Forwards the result with this Camera1 as the camera, dropping the raw Camera.
     */
    final void notifyAutoFocus(CameraClient.AutoFocusCallback callback, boolean success, Camera camera) {
        callback.onAutoFocus(success, this);
    }

    /**
     * One instance per createSession call. After cancel its callbacks do nothing, except
     * onConfigured, which closes the orphaned session.
     */
    private class SessionLoader implements CameraCaptureSession1.StateCallback {

        private boolean cancelled;

        public void cancel() {
            this.cancelled = true;
        }

        @Override
        public void onActive(CameraCaptureSession1 session) {
            if (this.cancelled) {
                return;
            }

            Camera1.this.markPreviewStarted();
        }

        @Override
        public void onClosed(CameraCaptureSession1 session) {

        }

        @Override
        public void onConfigureFailed(CameraCaptureSession1 session, Exception e) {
            if (this.cancelled) {
                return;
            }

            // Closing first clears sessionLoader, so a later trigger can attempt session creation
            // again.
            Camera1.this.closeSession();
            Camera1.this.callback.onError(Camera1.this, 0, e);
        }

        @Override
        public void onConfigured(CameraCaptureSession1 session) {
            if (this.cancelled) {
                session.close();
                return;
            }

            Camera1.this.onSessionConfigured(session);
        }

    }

    /**
     * Tracks one open request for one id; whether it is still Camera1.deviceLoader decides how
     * onClosed is routed.
     */
    private class DeviceLoader implements CameraDevice1.StateCallback {

        private boolean cancelled;
        private final int id;

        public DeviceLoader(int id) {
            this.id = id;
        }

        public void cancel() {
            this.cancelled = true;
        }

        @Override
        public void onClosed(CameraDevice1 device) {
            if (this == Camera1.this.deviceLoader) {
                Camera1.this.onLoaderFinished(this);
            } else {
                Camera1.this.onDeviceClosed(device);
            }
        }

        @Override
        public void onError(CameraDevice1 device, int errorCode, Exception e) {
            if (this.cancelled) {
                Camera1.this.onLoaderFinished(this);
            } else {
                Camera1.this.onDeviceError(this, device, errorCode, e);
            }
        }

        @Override
        public void onOpened(CameraDevice1 device) {
            if (this.cancelled) {
                device.close();
                return;
            }

            Camera1.this.onDeviceOpened(this, device);
        }

        public void start() {
            // Device callbacks are requested on the shared handler.
            Camera1.this.cameraManager.openDevice(this.id, this, Camera1.this.mHandler);
        }

    }

    /**
     * Tag 0 maps to JPEG quality and tag 1 to maxFps. Other tags read 0 and refuse writes, as do
     * all tags before a device first opens.
     */
    private class CaptureParameterSetImpl implements CaptureParameterSet {

        @Override
        public int getInteger(int tag) {
            if (null == Camera1.this.requestBuilder) {
                return 0;
            }

            switch (tag) {
                case 0:
                    return Camera1.this.requestBuilder.jpegQuality;
                case 1:
                    return Camera1.this.maxFps;
            }

            return 0;
        }

        @Override
        public boolean setInteger(int tag, int value) {
            if (null == Camera1.this.requestBuilder) {
                return false;
            }

            switch (tag) {
                case 0:
                    Camera1.this.requestBuilder.setJpegQuality(value);
                    Camera1.this.applyRequestUpdate();
                    return true;
                case 1:
                    Camera1.this.maxFps = value;
                    // The recomputed range may be null when none qualifies, and it is pushed at
                    // once.
                    Camera1.this.requestBuilder.setFpsRange(Camera1.this.computeFpsRange());
                    Camera1.this.applyRequestUpdate();
                    return true;
            }

            return false;
        }

    }

    /**
     * Setters only store values and commit applies them. Before any device has opened commit does
     * nothing, but applyConfiguration still reads these fields when the device opens.
     */
    private class StreamConfigurationImpl implements StreamConfiguration {

        int[] previewSize;
        int[] pictureSize;

        /**
         * Defaults to true, so stabilization is requested unless it is turned off or flag 8 is
         * set.
         */
        boolean recordingHint = true;

        @Override
        public void commit() {
            if (null == Camera1.this.requestBuilder) {
                return;
            }

            Camera1.this.closeSession();

            Camera1.this.applyConfiguration();

            Camera1.this.startSessionIfReady();
        }

        @Override
        public int[] getPictureSize() {
            return this.pictureSize;
        }

        @Override
        public void setPictureFormat(int pictureFormat) {

        }

        @Override
        public void setPictureSize(int[] pictureSize) {
            this.pictureSize = pictureSize;
        }

        @Override
        public void setPreviewFormat(int previewFormat) {

        }

        @Override
        public void setPreviewSize(int[] size) {
            this.previewSize = size;
        }

        @Override
        public void setRecordingHint(boolean state) {
            this.recordingHint = state;
        }

    }

}
