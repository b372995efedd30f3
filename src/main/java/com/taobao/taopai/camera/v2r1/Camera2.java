/*
 * Drives an Android camera2 device for on-screen preview, YUV preview frame delivery and JPEG
 * still capture. setFacing picks a camera id and its characteristics, and start spins up a
 * HandlerThread and asks for the device. The opened device, the surface holder's surfaceCreated
 * and commit on the stream configuration each lead, through reconfigure or startCapture, to
 * createCaptureSession; setupSession then turns the configured session into a repeating request.
 * Device and session callbacks arrive on the camera thread and are re-posted to mHandler, where
 * they change fields. Image readers deliver on the camera thread, which learns descriptions and
 * receiver lists only through handler messages. stop tears down the session, device, readers and
 * finally the thread.
 */
package com.taobao.taopai.camera.v2r1;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCaptureSession.CaptureCallback;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureRequest.Builder;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.media.Image;
import android.media.ImageReader;
import android.media.ImageReader.OnImageAvailableListener;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.util.Range;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.taobao.taopai.android.media.SharedImageReader;
import com.taobao.taopai.camera.Camera2Support;
import com.taobao.taopai.camera.CameraImpl;
import com.taobao.taopai.camera.CameraUtil;
import com.taobao.taopai.graphics.SurfaceTextureHolder;
import com.taobao.taopai.media.ImageDescription;
import com.taobao.taopai.media.TimedImage;
import com.taobao.taopai.ref.PassRef;
import com.taobao.taopai.tracking.Tracker;
import com.taobao.taopai.tracking.Trackers;
import com.taobao.tixel.android.camera.CameraCharacteristicSet;
import com.taobao.tixel.android.camera.StreamConfiguration;
import com.taobao.tixel.android.camera.v2.CameraCharacteristicSet2;
import com.taobao.tixel.android.view.SurfaceSupport;
import com.taobao.tixel.api.android.camera.CameraClient;
import com.taobao.tixel.api.android.camera.CaptureParameterSet;
import com.taobao.tixel.api.android.camera.HasImageDescriptionConsumer;
import com.taobao.tixel.api.android.camera.PictureStrategy;
import com.taobao.tixel.api.android.camera.PreviewReceiver;
import com.taobao.tixel.api.function.Consumer;
import com.taobao.tixel.api.media.ImageCaptureObserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Camera2 implementation
 *
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2
        extends CameraImpl
        implements Handler.Callback, SurfaceHolder.Callback {

    /**
     * For debug
     */
    private static final String TAG = "Camera2";

    /**
     * Interior message being send to handler thread
     */
    private static final int MSG_PREVIEW_DESCRIPTION = 1;

    /**
     * Interior message being send to handler thread
     */
    private static final int MSG_PICTURE_DESCRIPTION = 2;

    /**
     * Interior message being send to handler thread
     */
    private static final int MSG_PREVIEW_RECEIVERS = 3;

    /**
     * Camera manager is responsible for scanning, opening and closing camera device
     */
    @NonNull
    private CameraManager cameraManager;

    /**
     * Handler on which device and session events are dispatched
     */
    @NonNull
    private Handler mHandler;


    /**
     * Handler on the HandlerThread created by start; handler messages, image listeners and camera2
     * callbacks run on its thread. It is null before start and after stop, which is why senders
     * check it and otherwise write pendingPreviewReceivers directly.
     */
    private Handler cameraHandler;

    /**
     * Observer for camera events
     */
    @NonNull
    private final CameraClient.Callback clientCallback;

    /**
     * Tracker
     */
    @NonNull
    private final Tracker tracker;

    /**
     * Identifier for active camera device
     */
    private String cameraId;

    /**
     * Cached static configurations
     */
    private CameraCharacteristicSet2 characteristicSet;

    /**
     * The active device
     */
    private CameraDevice cameraDevice;

    /**
     * The active session
     */
    private CameraCaptureSession captureSession;

    /**
     * The active capture request builder for session
     */
    private Builder requestBuilder;

    /**
     * Indicates if session configure is in pending
     */
    private PendingSession pendingSession;

    /**
     * Indicates if device open is in pending
     */
    private PendingDevice pendingDevice;

    /**
     * Object for capture management
     */
    private CameraCaptureManager2 captureManager;

    /**
     * SurfaceHolder as output of preview stream
     */
    private SurfaceHolder mSurfaceHolder;

    /**
     * Surface created over the texture of a texture-backed holder
     */
    private Surface textureSurface;

    /**
     * Reader for YUV preview frames handed to preview receivers. It is created only while at least
     * one receiver is registered, and it is added as a second target of the repeating request.
     */
    private SharedImageReader previewReader;

    /**
     * JPEG reader that receives still captures; it stays null when the picture size is unset or
     * not positive, and then buildStillCaptureRequest returns null.
     */
    private SharedImageReader pictureReader;

    private PictureStrategy pictureStrategy;

    /**
     * Receives captured still images; read on the camera thread by pictureImageListener.
     */
    private ImageCaptureObserver pictureCaptureObserver;
    /**
     * Receiver of preview image
     */
    private List<PreviewReceiver> previewReceivers = new ArrayList<>();

    /**
     * Snapshot of previewReceivers read by dispatchPreviewFrame on the camera thread. Each change
     * to previewReceivers sends a fresh copy through MSG_PREVIEW_RECEIVERS, so the mutable list is
     * not shared across threads.
     */
    private List<PreviewReceiver> pendingPreviewReceivers = new ArrayList<>();

    /**
     * True from surfaceCreated until surfaceDestroyed or until the holder is replaced;
     * createCaptureSession returns early while it is false.
     */
    private boolean surfaceReady = false;

    /**
     * for thread management
     */
    private HandlerThread handlerThread;

    /**
     * parameters that controls auto exposure metering behavior
     */
    private int aeMode = CameraMetadata.CONTROL_AE_MODE_ON;

    /**
     * represents user intention for flashlight.
     */
    private int flashMode = CameraMetadata.FLASH_MODE_OFF;

    /**
     * On demand frame rate setting on upper limit.
     */
    private int maxFrameRate = 30;

    /**
     * display rotation as normalized by {@link SurfaceSupport}
     */
    private int displayRotation;

    /**
     * rotation applied to the next still capture
     */
    private int pictureRotation;

    /**
     * represents current configuration on preview stream
     */
    @NonNull
    private ImageDescription previewDescription = new ImageDescription();

    /**
     * represents current configuration on still capture stream
     */
    @NonNull
    private ImageDescription pictureDescription = new ImageDescription();

    /**
     * still capture configuration as delivered to the camera handler thread
     */
    private ImageDescription pictureMessageDescription;

    /**
     * preview configuration as delivered to the camera handler thread
     */
    private ImageDescription frameDescription;

    /**
     * a mutable set of parameters that control live capture behavior
     */
    private final CaptureParameterSetImpl captureParameterSet = new CaptureParameterSetImpl();

    /**
     * a mutable set of parameters that are irrelevant to live capture
     */
    private final StreamConfigurationImpl streamConfiguration = new StreamConfigurationImpl();

    /**
     * JPEG quality for still requests; 0 leaves JPEG_QUALITY unset. It is written through
     * parameter id 0 with a byte cast, so only 1 to 127 reach the request: 90 passes, while 200
     * wraps to -56 and is skipped.
     */
    private byte jpegQuality = 0;

    /**
     * zoom level
     */
    private float zoomLevel = 1.0f;

    /**
     * resetting auto focus
     */
    private Runnable focusResetTask;

    /**
     * mutable capture parameters
     */
    private class CaptureParameterSetImpl implements CaptureParameterSet {

        /**
         * Maps parameter id 0 to jpegQuality and id 1 to maxFrameRate; any other id reads as 0.
         */
        @Override
        public int getInteger(int id)
        {
            int out;

            switch (id) {
                case 0: // jpeg quality
                    out = jpegQuality;
                    break;
                case 1: // max frame rate
                    out = maxFrameRate;
                    break;
                default:
                    out = 0;
                    break;
            }

            return out;
        }

        /**
         * Writes id 0 or 1 and returns true; other ids are ignored and return false. A new
         * frame-rate limit is pushed to a live session right away by choosing a new AE fps range
         * and reissuing the repeating request. Both steps do nothing before a session exists, and
         * the stored value is still applied by setupSession.
         */
        @Override
        public boolean setInteger(int id, int value)
        {
            boolean handled = true;

            switch (id) {
                case 0: // jpeg quality
                    jpegQuality = (byte)value;
                    break;
                case 1: // max frame rate
                    maxFrameRate = value;
                    updateFpsRange();
                    updateRepeatingRequest();
                    break;
                default:
                    handled = false;
                    break;
            }

            return handled;
        }

    }

    /**
     * other mutable parameters
     */
    private class StreamConfigurationImpl implements StreamConfiguration {

        /**
         * Selects TEMPLATE_RECORD over TEMPLATE_PREVIEW in createCaptureSession and decides the
         * order of the continuous AF modes in applyAfMode; setRecordingHint also sets it.
         */
        boolean recordingHint;

        /**
         * Preview size as {width, height}; it is required, because updateConfiguration aborts the
         * reconfigure when it is null. The array is stored by reference.
         */
        int[] previewSize;

        /**
         * Still picture size as {width, height}; when null, no picture reader is created and still
         * capture has no output.
         */
        int[] pictureSize;

        @Override
        public void setPreviewFormat(int format) {
        }

        @Override
        public void setPictureFormat(int format) {
        }

        @Override
        public void setPreviewSize(int[] v) {
            previewSize = v;
        }

        @Override
        public void setPictureSize(int[] v) {
            pictureSize = v;
        }

        @Override
        public int[] getPictureSize() {
            return pictureSize;
        }

        @Override
        public void setRecordingHint(boolean v) {
            recordingHint = v;
        }

        /**
         * Applies the stored sizes and hint by tearing down the current session and rebuilding
         * descriptions, readers and session. While the camera is not open the readers are still
         * rebuilt, but createCaptureSession returns early.
         */
        @Override
        public void commit() {
            releaseSession();
            reconfigure();
        }

    }

    /**
     * Only stores collaborators. cameraId and characteristicSet stay null until setFacing, so
     * start opens nothing before then.
     */
    public Camera2(
            @NonNull CameraManager mgr,
            @NonNull CameraClient.Callback callback,
            @NonNull Handler mainHandler,
            @NonNull Tracker tracker) {

        this.clientCallback = callback;
        this.cameraManager = mgr;
        this.mHandler = mainHandler;
        this.tracker = tracker;
    }

    /**
     * Reports whether the device lists any AF mode other than OFF. Modes {OFF}, or a missing or
     * empty list, give false, while {OFF, AUTO} gives true. It also returns false before setFacing
     * has loaded characteristics.
     */
    @Override
    public boolean isAutoFocusActive()
    {
        if (null != characteristicSet) {
            int[] modes = characteristicSet.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
            if (null != modes && 0 != modes.length && !((modes.length == 1 && modes[0] == CameraMetadata.CONTROL_AF_MODE_OFF)))
                return true;
        }

        return false;
    }

    @Nullable
    @Override
    public StreamConfiguration getActiveStreamConfiguration() {
        return this.streamConfiguration;
    }

    @Override
    public CaptureParameterSet getCaptureParameterSetAdapter() {
        return this.captureParameterSet;
    }

    @Override
    public CameraCharacteristicSet getActiveCameraCharacteristicSet() {
        return this.characteristicSet;
    }

    @Override
    public void setPictureStrategy(@Nullable PictureStrategy on) {
        this.pictureStrategy = on;
    }

    // facing are numeric defined in CameraCharacteristics space.
    @Override
    public void setFacing(int facing) {
        // key 3: lens facing
        if (characteristicSet != null && characteristicSet.getInteger(3) == facing) {
            // Already on a camera with this facing, so there is no restart.
            return;
        }

        // Takes the first camera id whose LENS_FACING matches; null when none matches or
        // enumeration fails.
        String id = findCameraIdByFacing(facing);
        if (id == null) {
            return;
        }

        final CameraCharacteristics cameraCharacteristics;
        try {
            cameraCharacteristics = cameraManager.getCameraCharacteristics(id);
        } catch (Exception ex) {
            tracker.reportThrowable(ex);
            return;
        }

        if (cameraCharacteristics == null) {
            return;
        }

        // cameraId and characteristicSet are switched together, so openCameraDevice and
        // chooseFpsRange read the new camera.
        this.cameraId = id;
        this.characteristicSet = new CameraCharacteristicSet2(id, cameraCharacteristics);

        // restart when camera is on
        if (isCameraOpened()) {
            // A running camera is closed and reopened on the new id; stop also ends the handler
            // thread and start creates a fresh one.
            stop();

            try {
                start();
            }
            catch (Exception ex) {
                Log.e(TAG, "", ex);
            }
        }
    }

    /**
     * Falls back to back-facing when no camera has been selected yet.
     */
    @Override
    public int getFacing() {
        if (characteristicSet == null) {
            return CameraCharacteristics.LENS_FACING_BACK;
        }

        // key 3: lens facing
        return characteristicSet.getInteger(3);
    }

    @Override
    public void setDisplayRotation(int degree) {
        // Normalizes the value to degrees through SurfaceSupport; only a change triggers a
        // re-dispatch.
        int newRotation = SurfaceSupport.getRotationDegrees(degree);

        if (displayRotation != newRotation) {
            displayRotation = newRotation;
            // Only re-sends the current previewDescription; the orientation that depends on
            // displayRotation is recomputed by updateConfiguration on the next reconfigure.
            if (captureSession != null) {
                dispatchPreviewDescription();
            }
        }
    }

    @Override
    public void zoom(boolean zoomIn) {

        if (!isCameraOpened() || characteristicSet == null) {
            return;
        }

        // maxZoom is unboxed from the characteristic; zoomLevel moves in 0.05 steps clamped to [1,
        // maxZoom].
        float maxZoom = characteristicSet.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        Log.d(TAG, "maxZoom = " + maxZoom);

        Rect rect = characteristicSet.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if (rect == null) {
            return;
        }

        if (zoomIn) {
            final float diff = 0.05f;
            // Snaps to the limit when less than one step remains: with maxZoom 4.0 and level 3.97
            // the level becomes 4.0 rather than 4.02.
            if (maxZoom - zoomLevel <= diff) {
                zoomLevel = maxZoom;
            } else {
                zoomLevel += diff;
            }
        } else {
            final float diff = 0.05f;
            // From 1.03, subtracting 0.05 would give 0.98, so the level clamps to 1, the uncropped
            // view.
            if (zoomLevel - diff < 1) {
                zoomLevel = 1;
            } else {
                zoomLevel -= diff;
            }
        }

        // The removed width is the array width minus width/zoom. With a 4000x3000 array at zoom
        // 1.05, the ratio is about 0.9524 and the kept sizes round to 3810 and 2857, so 190 and
        // 143 pixels are removed.
        float ratio = (float) 1 / zoomLevel;
        int cropWidth = rect.width() - Math.round((float) rect.width() * ratio);
        int cropHeight = rect.height() - Math.round((float) rect.height() * ratio);
        {
            // round the cropped amount down to a multiple of 8
            cropWidth = cropWidth - (cropWidth & 7);
            // Continuing the example, 190 becomes 184 and 143 becomes 136.
            cropHeight = cropHeight - (cropHeight & 7);
        }
        // Half the removed amount comes off each side, relative to the array origin; the example
        // gives the region (92, 68, 3908, 2932).
        Rect cropRegion = new Rect(cropWidth / 2, cropHeight / 2, rect.width() - cropWidth / 2, rect.height() - cropHeight / 2);
        Log.d(TAG, "ZOOM = " + cropRegion);

        if (null != requestBuilder) {
            requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion);
        }
        // updateRepeatingRequest does nothing until a capture manager exists.
        updateRepeatingRequest();
    }

    /**
     * Stores the AE and flash modes, writes them into the builder and reissues the repeating
     * request when a session is live; otherwise setupSession applies the stored values.
     */
    @Override
    public void setFlashlight(int aeMode, int flashMode)
    {
        this.aeMode = aeMode;
        this.flashMode = flashMode;

        applyFlashAndAeMode();
        updateRepeatingRequest();
    }

    /**
     * Torch toggle: forces AE_MODE_ON and switches FLASH_MODE between TORCH and OFF; getFlashlight
     * reports true only for TORCH.
     */
    @Override
    public void setFlashlight(boolean on) {
        this.aeMode = CameraMetadata.CONTROL_AE_MODE_ON;
        this.flashMode = on ? CameraMetadata.FLASH_MODE_TORCH : CameraMetadata.FLASH_MODE_OFF;

        applyFlashAndAeMode();
        updateRepeatingRequest();
    }

    @Override
    public boolean getFlashlight() {
        return flashMode == CameraMetadata.FLASH_MODE_TORCH;
    }

    /**
     * Scans camera ids in list order and returns true at the first front-facing one. A camera that
     * reports no LENS_FACING ends the scan with false, as do an empty list and any exception.
     */
    @Override
    public boolean hasFrontFacingCamera() {
        try {
            String[] cameraIdList = cameraManager.getCameraIdList();
            if (0 == cameraIdList.length) {
                return false;
            }

            for (String cameraIdItem : cameraIdList) {
                Integer facing = cameraManager.getCameraCharacteristics(cameraIdItem).get(CameraCharacteristics.LENS_FACING);
                if (facing == null) {
                    return false;
                }

                if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    return true;
                }
            }
        } catch (Throwable ex) {
            Log.e(TAG, "", ex);
            return false;
        }

        return false;
    }

    /**
     * Runs on the camera thread, since cameraHandler is built with this object as its callback.
     * Descriptions and receiver lists arrive as message objects, so the image listeners on that
     * thread read them without touching the caller's fields. Unknown codes return false, so the
     * Handler's own handleMessage runs for them.
     */
    @Override
    public boolean handleMessage(Message message)
    {
        switch (message.what) {
            case MSG_PREVIEW_DESCRIPTION:
            case MSG_PICTURE_DESCRIPTION:
                setDescription(message.what, (ImageDescription) message.obj);
                break;
            case MSG_PREVIEW_RECEIVERS:
                pendingPreviewReceivers = (List<PreviewReceiver>) message.obj;
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Starts a new handler thread and requests the device; the open completes asynchronously
     * through PendingDevice. Failures are logged and reach the client as error code 1 on mHandler.
     */
    @Override
    public void start() {
        try {
            startHandlerThread();
            openCameraDevice();
        } catch (final Exception ex) {
            Log.e(TAG, "", ex);
            postError(ex);
        }
    }

    /**
     * Teardown order matters. The session is released before its device is closed. A pending open
     * is cancelled, so a late onOpened closes the device it receives. The handler thread is quit
     * last, after the readers that deliver on it are released.
     */
    @Override
    public void stop() {
        releaseSession();

        if (null != pendingDevice) {
            pendingDevice.cancel();
            pendingDevice = null;
        }

        if (null != cameraDevice) {
            cameraDevice.close();
            cameraDevice = null;
        }

        if (null != previewReader) {
            previewReader.release();
            previewReader = null;
        }

        if (null != pictureReader) {
            pictureReader.release();
            pictureReader = null;
        }

        // reset on stop
        zoomLevel = 1.0f;

        stopHandlerThread();
    }

    /**
     * Resumes the repeating request with the current builder and does nothing without a session.
     * Unlike setRepeatingRequest, it does not force CONTROL_MODE_AUTO.
     */
    @Override
    public void startPreview() {
        if (captureSession != null) {
            try {
                captureSession.setRepeatingRequest(requestBuilder.build(), captureManager.getCaptureCallback(), cameraHandler);
            } catch (final Exception ex) {
                Log.w(TAG, "", ex);
                tracker.reportThrowable(ex);
            }
        }
    }

    /**
     * stops the repeating request of the active session
     */
    @Override
    public void stopPreview() {
        if (captureSession != null) {
            try {
                captureSession.stopRepeating();
            } catch (final Exception ex) {
                Log.w(TAG, "", ex);
                tracker.reportThrowable(ex);
            }
        }
    }

    /**
     * adding surface, camera capture session will re-run
     */
    @Override
    public void addOutputTarget(SurfaceHolder output) {
        // Detaches from the previous holder so its callbacks stop reaching this object; the new
        // holder's surfaceCreated is what sets surfaceReady and starts a session.
        if (null != mSurfaceHolder) {
            mSurfaceHolder.removeCallback(this);
            surfaceReady = false;
        }

        mSurfaceHolder = output;
        mSurfaceHolder.addCallback(this);
    }

    /**
     * simply add it and build a list. It needs re-connection
     */
    @Override
    public void addCameraPreviewReceiver(PreviewReceiver nextReceiver) {
        // Null and duplicate receivers are ignored. The caller's list stays on the calling thread,
        // and the camera thread gets a copy.
        if (nextReceiver != null && !previewReceivers.contains(nextReceiver)) {
            previewReceivers.add(nextReceiver);

            List<PreviewReceiver> newReceivers = new ArrayList<>(previewReceivers);
            if (cameraHandler != null) {
                cameraHandler.obtainMessage(MSG_PREVIEW_RECEIVERS, newReceivers).sendToTarget();
            } else {
                pendingPreviewReceivers = newReceivers;
            }

            // Only the first receiver forces a rebuild, because createPreviewReader creates no YUV
            // reader while the list is empty; later receivers share the existing reader. The
            // rebuild is skipped when no session is pending or running.
            if (previewReceivers.size() == 1) {
                if (pendingSession != null || captureSession != null) {
                    releaseSession();
                    reconfigure();
                }
            }
        }
    }

    /**
     * simply removal and build a list. It needs re-connection
     */
    @Override
    public void removeCameraPreviewReceiver(PreviewReceiver previewReceiver)
    {
        // Removal only updates the lists. The preview reader and session stay in place, so frames
        // keep arriving but reach only the remaining receivers.
        if (previewReceivers.remove(previewReceiver)) {
            List<PreviewReceiver> newReceivers = new ArrayList<>(previewReceivers);
            if (cameraHandler == null) {
                pendingPreviewReceivers = newReceivers;
            } else {
                cameraHandler.obtainMessage(MSG_PREVIEW_RECEIVERS, newReceivers).sendToTarget();
            }
        }
    }

    @Override
    public void setPreviewCaptureObserver(PreviewReceiver nextReceiver) {
        // Makes nextReceiver the sole receiver and does nothing if it already is. As in
        // addCameraPreviewReceiver, the session is rebuilt only when the list was empty before, so
        // that the YUV reader gets added.
        if (nextReceiver != null) {
            if (previewReceivers.size() != 1 || !previewReceivers.contains(nextReceiver)) {
                boolean empty = previewReceivers.isEmpty();
                previewReceivers.clear();
                previewReceivers.add(nextReceiver);

                List<PreviewReceiver> newReceivers = new ArrayList<>(previewReceivers);
                if (cameraHandler != null) {
                    cameraHandler.obtainMessage(MSG_PREVIEW_RECEIVERS, newReceivers).sendToTarget();
                } else {
                    pendingPreviewReceivers = newReceivers;
                }

                if (empty) {
                    if (pendingSession != null || captureSession != null) {
                        releaseSession();
                        reconfigure();
                    }
                }
            }
        }
    }

    @Override
    public void setPictureCaptureObserver(@Nullable ImageCaptureObserver on) {
        if (this.pictureCaptureObserver == on) {
            return;
        }

        this.pictureCaptureObserver = on;
    }

    /**
     * Stores the hint only; it takes effect when the next session is created.
     */
    @Override
    public void setRecordingHint(boolean on) {
        streamConfiguration.recordingHint = on;
    }

    @Override
    public ImageDescription getPreviewImageDescription() {
        return previewDescription;
    }

    @Override
    public ImageDescription getPictureImageDescription() {
        return pictureDescription;
    }

    /**
     * Touch focus: maps the ratios onto the sensor active array and meters AE there. If the device
     * has AF, it also runs an AUTO-mode trigger whose completion comes back through the capture
     * manager. The callback gets false at once when there is no session.
     */
    @Override
    public void autoFocus(float xRatio, float yRatio, float ratio, final CameraClient.AutoFocusCallback autoFocusCallback) {
        if (!isCameraOpened() || null == captureSession) {
            if (null != autoFocusCallback) {
                autoFocusCallback.onAutoFocus(false, this);
            }

            return;
        }

        Rect activeArraySize = characteristicSet.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        int width = activeArraySize.width();
        int height = activeArraySize.height();

        // The axes are swapped: sensor y comes from 1 - xRatio and sensor x from yRatio. For a
        // 4000x3000 array, xRatio 0.25 and yRatio 0.5 give x 2000 and y 2250.
        int y = (int) (height * (1f - xRatio));
        int x = (int) (width * yRatio);

        // Half the box is 7.5% of each dimension, 300 by 225 in the example, so the region starts
        // at (1700, 2025) and measures 600x450. Left and top are clamped at 0 near the edge.
        int halfTouchWidth = (int) (width * 150 / 2000);
        int halfTouchHeight = (int) (height * 150 / 2000);

        MeteringRectangle focusArea = new MeteringRectangle(Math.max(x - halfTouchWidth, 0), Math.max(y - halfTouchHeight, 0), halfTouchWidth * 2, halfTouchHeight * 2, MeteringRectangle.METERING_WEIGHT_MAX);
        MeteringRectangle[] aeRegions = {
                focusArea
        };

        // Holds the result of isAutoFocusActive: true when any AF mode other than OFF is
        // available.
        boolean frozenAutoFocus = isAutoFocusActive();

        if (hasAeMeteringRegions(characteristicSet.characteristics)) {
            requestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, aeRegions);
        }

        // The trigger is set to IDLE with AUTO mode first, so the repeating request carries no
        // trigger; START is then sent once through capture below.
        if (frozenAutoFocus) {
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
            if (hasAfMeteringRegions(characteristicSet.characteristics)) {
                requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, aeRegions);
            }
        }

        try {
            CaptureCallback callback = captureManager.getCaptureCallback();
            captureSession.setRepeatingRequest(requestBuilder.build(), callback, cameraHandler);
        } catch (Exception exception) {
            tracker.reportThrowable(exception);
        }

        // Registers the pending callback and handleAutoFocusComplete with the capture manager,
        // then submits START once with no per-request callback. The builder keeps TRIGGER_START
        // until onAutoFocusComplete sets it back to IDLE.
        if (frozenAutoFocus) {
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
            captureManager.setPendingAutoFocus(this, autoFocusCallback, this::handleAutoFocusComplete);
            try {
                captureSession.capture(requestBuilder.build(), null, cameraHandler);
            } catch (Exception exception) {
                tracker.reportThrowable(exception);
            }

            return;
        }

        // Without AF the AE regions were still applied, but focus reports false.
        if (null != autoFocusCallback) {
            autoFocusCallback.onAutoFocus(false, this);
        }
    }

    /**
     * Size changes only re-send the existing previewDescription; stream sizes come from the stream
     * configuration, not from the surface dimensions.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int formatPreviewOutput, int previewWidth, int previewHeight) {
        Log.i(TAG, "surfaceChanged  width = " + previewWidth + "  height = " + previewHeight);
        dispatchPreviewDescription();
    }

    /**
     * A new surface invalidates any session built on the old one, so the session is released
     * before a new one is requested; creation still waits for an open camera.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        releaseSession();
        startCapture();
    }

    /**
     * Only clears the flag and leaves the running session alone.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    /**
     * The capture manager drives still capture and builds requests through createStillRequest;
     * without a session this call does nothing. Rotation 0 is stamped on the resulting image.
     */
    @Override
    public void takePicture() {
        pictureRotation = 0;
        if (null != captureManager) {
            captureManager.takePicture();
        }
    }

    /**
     * Records degree so the picture listener stamps it on the captured image's description.
     */
    @Override
    public void takePicture(int degree) {
        pictureRotation = degree;
        if (null != captureManager) {
            captureManager.takePicture();
        }
    }

    @Override
    public String toString() {
        return TAG;
    }

    /**
     * interior notification messages
     */
    private void setDescription(int what, ImageDescription description) {
        // Runs on the camera thread; the stored descriptions are the ones the image listeners
        // apply to frames. Unknown codes are ignored.
        switch (what) {
            case MSG_PREVIEW_DESCRIPTION:
                frameDescription = description;
                break;
            case MSG_PICTURE_DESCRIPTION:
                pictureMessageDescription = description;
                break;
        }
    }


    /**
     * listener on capture result, which is captured image from CaptureSession
     */
    private OnImageAvailableListener pictureImageListener = new OnImageAvailableListener() {
        // Runs on the camera thread; when no observer is set, the image is not acquired.
        @Override
        public void onImageAvailable(ImageReader reader) {
            if (pictureCaptureObserver != null) {
                //处理拍照回来的帧
                TimedImage<Image> image = pictureReader.acquireImage();

                // The description carries the rotation recorded by the last takePicture call and
                // is announced before the image itself.
                if (image != null) {
                    //发送消息
                    if (pictureMessageDescription != null) {
                        image.setDescription(pictureMessageDescription, pictureRotation);
                        pictureCaptureObserver.onImageDescription(pictureMessageDescription, null);
                    }

                    // The observer receives the image even when no picture description has arrived
                    // yet.
                    pictureCaptureObserver.onImageCaptured(image, null);
                }
            }
        }
    };

    /**
     * Creates a new thread on each start; cameraHandler dispatches both handleMessage and the
     * camera2 callbacks on it.
     */
    private void startHandlerThread() {
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        cameraHandler = new Handler(handlerThread.getLooper(), this);
    }

    private void stopHandlerThread() {
        if (null == handlerThread) {
            return;
        }

        // quitSafely lets messages already due run before the looper stops; clearing cameraHandler
        // makes senders fall back to direct assignment.
        handlerThread.quitSafely();
        handlerThread = null;
        cameraHandler = null;
    }

    /**
     * builds preview and picture descriptions from the stream configuration
     */
    private boolean updateConfiguration() throws Exception {
        // Requires characteristicSet from setFacing; the LENS_FACING value is unboxed here.
        int lensFacingInfo = characteristicSet.get(CameraCharacteristics.LENS_FACING);

        int[] previewSize = streamConfiguration.previewSize;
        int[] pictureSize = streamConfiguration.pictureSize;
        // Without a preview size nothing else can be sized, so reconfigure stops before touching
        // readers or the session.
        if (previewSize == null) {
            Log.e(TAG, "no preview size");
            return false;
        }

        // Orientation combines sensor orientation, lens facing and the current displayRotation
        // through CameraUtil; the picture description reuses the same value.
        int texturePreviewOrientationDegree = CameraUtil.getDisplayOrientation(lensFacingInfo, CameraUtil.getPreviewRotation(characteristicSet.get(CameraCharacteristics.SENSOR_ORIENTATION), lensFacingInfo, displayRotation));
        int previewWidth = previewSize[0];
        int previewHeight = previewSize[1];
        ImageDescription preview = new ImageDescription();
        preview.width = previewWidth;
        preview.height = previewHeight;
        preview.orientation = texturePreviewOrientationDegree;
        preview.pixelFormat = -displayRotation;
        // A new description replaces the old one instead of changing it, so an object already sent
        // to the camera thread keeps its values.
        previewDescription = preview;

        Range<Integer>[] fpsRanges = characteristicSet.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);

        {
            // The picture description is also built fresh; with no picture size, its width and
            // height keep the values of a new ImageDescription.
            ImageDescription picture = new ImageDescription();
            if (pictureSize != null) {
                picture.orientation = texturePreviewOrientationDegree;
                picture.width = pictureSize[0];
                picture.height = pictureSize[1];
            } else {
                Log.e(TAG, "picture output disabled");
            }
            pictureDescription = picture;
            // Only the picture description goes to the camera thread here;
            // dispatchPreviewDescription, which reconfigure calls next, sends the preview one.
            if (cameraHandler != null) {
                cameraHandler.obtainMessage(MSG_PICTURE_DESCRIPTION, pictureDescription).sendToTarget();
            }
        }

        return true;
    }

    /**
     * Rebuilds the JPEG reader from pictureDescription. maxImages is 1, so a captured image must
     * be released before the reader can hand out another.
     */
    private void createPictureReader() {
        // old picture reader close
        if (null != pictureReader) {
            pictureReader.release();
            pictureReader = null;
        }

        int pictureWidth = pictureDescription.width;
        int pictureHeight = pictureDescription.height;

        // A non-positive size means still output is disabled; the old reader was released above,
        // so pictureReader stays null.
        if (pictureWidth <= 0 || pictureHeight <= 0) {
            return;
        }

        //创建Reader输出
        ImageReader reader = ImageReader.newInstance(pictureWidth, pictureHeight, ImageFormat.JPEG, 1);
        // The listener runs on the camera thread, where pictureMessageDescription is kept.
        reader.setOnImageAvailableListener(pictureImageListener, cameraHandler);
        pictureReader = new SharedImageReader(reader);
    }

    /**
     * Pushes previewDescription to three places: the holder's description consumer, synchronously;
     * the camera thread, for stamping frames; and each receiver's onPreviewConfigure, on the
     * calling thread.
     */
    private void dispatchPreviewDescription() {
        //这里特殊处理
        if (mSurfaceHolder instanceof HasImageDescriptionConsumer) {
            Consumer<ImageDescription> imageDescriptorConsumingCallback = ((HasImageDescriptionConsumer) mSurfaceHolder).getImageDescriptorConsumer();
            if (imageDescriptorConsumingCallback != null) {
                imageDescriptorConsumingCallback.accept(previewDescription);
            }
        }

        if (cameraHandler != null) {
            cameraHandler.obtainMessage(MSG_PREVIEW_DESCRIPTION, previewDescription).sendToTarget();
        }

        for (PreviewReceiver previewReceiver : previewReceivers) {
            previewReceiver.onPreviewConfigure(previewDescription);
        }
    }

    private boolean isCameraOpened() {
        if (cameraDevice != null) {
            return true;
        }
        return false;
    }

    /**
     * Entry for session creation from surfaceCreated and reconfigure; failures are both tracked
     * and reported to the client as error 1.
     */
    void startCapture() {
        try {
            createCaptureSession();
        } catch (Exception ex){
            tracker.reportThrowable(ex);
            postError(ex);
        }
    }

    /**
     * With AF available, passes CONTINUOUS_VIDEO first when recording and CONTINUOUS_PICTURE first
     * otherwise, then the other continuous mode, AUTO and OFF, to Camera2Support.selectBestValue.
     * requestBuilder must already exist.
     */
    void applyAfMode() {
        if (isAutoFocusActive()) {
            int modeIndex = Camera2Support.selectBestValue(characteristicSet, CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES,
                    streamConfiguration.recordingHint ? CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO : CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE,
                    streamConfiguration.recordingHint ? CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE : CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO,
                    CameraMetadata.CONTROL_AF_MODE_AUTO, CameraMetadata.CONTROL_AF_MODE_OFF);

            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, modeIndex);
        } else {
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_OFF);
        }
    }

    /**
     * Skipped before a device and builder exist; the fields keep the values for setupSession.
     */
    void applyFlashAndAeMode()
    {
        if (!isCameraOpened() || null == requestBuilder) return ;
        requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, aeMode);
        requestBuilder.set(CaptureRequest.FLASH_MODE, flashMode);
    }

    /**
     * Resets AE metering to the whole active array with METERING_WEIGHT_DONT_CARE, undoing the
     * touch region that autoFocus set; called from onCaptureCompleted.
     */
    void applyAeRegions()
    {
        if (null != requestBuilder && hasAeMeteringRegions(characteristicSet.characteristics)) {
            Rect activeArraySize = characteristicSet.characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

            MeteringRectangle focusArea = new MeteringRectangle(activeArraySize.left, activeArraySize.top, activeArraySize.width(), activeArraySize.height(), MeteringRectangle.METERING_WEIGHT_DONT_CARE);
            MeteringRectangle[] aeRegions = {
                    focusArea
            };

            requestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, aeRegions);
        }
    }

    /**
     * Posted 1.5 seconds after a touch focus completes; restores the continuous AF mode chosen by
     * applyAfMode in place of AUTO.
     */
    void resetAutoFocus() {
        // resume from touch focus
        applyAfMode();
        updateRepeatingRequest();
    }

    /**
     * Each step checks for null, so calling it with nothing open does nothing. Cancelling the
     * pending session makes a late onConfigured close that session instead of adopting it.
     * captureSession is cleared before its onClosed arrives, so onSessionClosed ignores closes
     * started here. The focus reset task is removed so it cannot run against the next session.
     */
    private void releaseSession() {
        if (null != focusResetTask) {
            mHandler.removeCallbacks(focusResetTask);
        }

        if (null != pendingSession) {
            pendingSession.cancel();
            pendingSession = null;
        }

        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }

        if (captureManager != null) {
            captureManager.release();
            captureManager = null;
        }
    }

    /**
     * rebuilds readers and the capture session from the current stream configuration
     */
    private void reconfigure() {
        // The order matters: descriptions come first, then readers sized from them, then the
        // description broadcast, and last a session that includes the new readers' surfaces.
        try {
            if (updateConfiguration()) {
                createPreviewReader();
                createPictureReader();
                dispatchPreviewDescription();
                startCapture();
            }
        } catch (Exception ex) {
            Log.e(TAG, "", ex);
            tracker.reportThrowable(ex);
        }
    }

    private void createCaptureSession() throws Exception {
        // Needs an open device, a created surface and a holder; otherwise it returns, and a later
        // device open or surfaceCreated calls it again.
        if (!isCameraOpened() || !surfaceReady || null == mSurfaceHolder) {
            return;
        }
        Surface outputSurface;
        // A texture-backed holder needs its own Surface. The texture's buffer size is set to the
        // preview size so frames arrive at that resolution, and the previous texture surface is
        // released first.
        if (mSurfaceHolder instanceof SurfaceTextureHolder) {
            SurfaceTexture surfaceTexture = ((SurfaceTextureHolder) mSurfaceHolder).getSurfaceTexture();
            if (surfaceTexture == null) {
                com.taobao.tixel.logging.Log.d(TAG, "texture is null");
                return;
            }
            surfaceTexture.setDefaultBufferSize(previewDescription.width, previewDescription.height);
            if (null != textureSurface) {
                textureSurface.release();
            }
            textureSurface = new Surface(surfaceTexture);
            outputSurface = textureSurface;
        } else {
            outputSurface = mSurfaceHolder.getSurface();
        }

        int template = CameraDevice.TEMPLATE_PREVIEW;
        if (streamConfiguration.recordingHint) {
            template = CameraDevice.TEMPLATE_RECORD;
        }

        try {
            String selectedCameraId = cameraDevice.getId();
            CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(selectedCameraId);
            // Each session gets a new builder, so crop and touch-focus settings from an earlier
            // session are not carried over.
            requestBuilder = cameraDevice.createCaptureRequest(template);
            requestBuilder.addTarget(outputSurface);
            // The repeating request feeds the preview reader as well as the display surface. The
            // picture reader is only in the session's surface list, so that still requests can
            // target it.
            if (previewReader != null) {
                requestBuilder.addTarget(previewReader.get().getSurface());
            }
            if (Camera2Support.hasOpticalStabilization(cameraCharacteristics)) {
                requestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON);
            }

            // pendingSession is created before the call so releaseSession can cancel it. The
            // session list must hold every surface a request will target, and the four branches
            // cover which readers exist.
            pendingSession = new PendingSession();
            if (previewReader != null   && pictureReader != null) {
                cameraDevice.createCaptureSession(Arrays.asList(outputSurface, previewReader.get().getSurface(), pictureReader.get().getSurface()), pendingSession, cameraHandler);
            } else if (pictureReader != null) {
                cameraDevice.createCaptureSession(Arrays.asList(outputSurface, pictureReader.get().getSurface()), pendingSession, cameraHandler);
            } else if (previewReader != null) {
                cameraDevice.createCaptureSession(Arrays.asList(outputSurface, previewReader.get().getSurface()), pendingSession, cameraHandler);
            } else {
                cameraDevice.createCaptureSession(Arrays.asList(outputSurface), pendingSession, cameraHandler);
            }
        } catch (Exception ex) {
            Log.w(TAG, "", ex);
            throw ex;
        }
    }

    /**
     * Leaves the previous fps range in the builder when no suitable range is found.
     */
    void updateFpsRange()
    {
        if (null == requestBuilder) {
            return ;
        }
        
        Range<Integer> fpsRange = chooseFpsRange();
        if (null != fpsRange) {
            requestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fpsRange);
        }
    }

    /**
     * picks the widest range with the highest upper bound not above the frame rate limit
     */
    private Range<Integer> chooseFpsRange()
    {
        // Skips ranges with equal ends, a negative lower bound or an upper bound above
        // maxFrameRate. A candidate replaces the best when its upper bound is at least as high and
        // its span at least as wide. With limit 30 and ranges [15,15], [7,30], [15,30], [30,30],
        // [24,60], the result is [7,30].
        int maxFrameRate = this.maxFrameRate;
        try {
            Range<Integer>[] fpsRanges = cameraManager.getCameraCharacteristics(cameraId)
                    .get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            if (fpsRanges == null || fpsRanges.length == 0) {
                Log.e(TAG, "Failed to get FPS ranges.");
                return null;
            }

            Range<Integer> bestRange = null;
            for (Range<Integer> range : fpsRanges) {
                int lower = range.getLower();
                int upper = range.getUpper();
                // Some devices report ranges scaled by 1000; [15000, 30000] becomes [15, 30]
                // before the checks.
                if (upper > 1000) {
                    Log.w(TAG, "Device uses FPS range in a 1000 scale. Normalizing.");
                    lower = lower / 1000;
                    upper = upper / 1000;
                }

                if (lower == upper || lower < 0 || upper > maxFrameRate) {
                    continue;
                }

                if (bestRange == null || (upper >= bestRange.getUpper()
                        && upper - lower >= bestRange.getUpper() - bestRange.getLower())) {
                    bestRange = Range.create(lower, upper);
                }
            }
            return bestRange;
        } catch (Exception ex) {
            Log.e(TAG, "", ex);
            return null;
        }
    }

    /**
     * Does nothing until setupSession has created the capture manager, so setters called earlier
     * only change fields or the builder.
     */
    private void updateRepeatingRequest()
    {
        if (null != captureManager) {
            setRepeatingRequest(captureManager.getCaptureCallback());
        }
    }

    /**
     * The reader exists only while receivers do, and returning before the release keeps any
     * previous reader. It is a YUV_420_888 reader at the preview size with maxImages 2.
     */
    private void createPreviewReader() {
        if (previewReceivers.isEmpty()) return;
        if (previewReader != null) {
            previewReader.release();
            previewReader = null;
        }

        final ImageReader reader = ImageReader.newInstance(previewDescription.width, previewDescription.height, ImageFormat.YUV_420_888, 2);

        reader.setOnImageAvailableListener(source -> onPreviewImageAvailable(source), cameraHandler);
        previewReader = new SharedImageReader(reader);
    }

    /**
     * Primary entry for cameraID open
     * @throws SecurityException Permission denied at user-space
     */
    @SuppressWarnings({
            "MissingPermission"
    })
    private void openCameraDevice() throws Exception, SecurityException {
        // Ignores a second call while an open is pending, and any call before setFacing has chosen
        // a camera.
        if (null != pendingDevice || null == cameraId) {
            return ;
        }

        pendingDevice = new PendingDevice();
        // Device callbacks arrive on cameraHandler and PendingDevice re-posts them to mHandler.
        cameraManager.openCamera(cameraId, pendingDevice, cameraHandler);
    }

    /**
     * Returns the first id in the manager's order whose facing matches. An empty list sends a
     * tracker message, and any exception yields null.
     */
    private String findCameraIdByFacing(int lensFacing) {
        try {
            String[] cameraIdList = cameraManager.getCameraIdList();
            if (null == cameraIdList || cameraIdList.length == 0) {
                tracker.sendMessage("CAMERA2_EMPTY_CAMERA_LIST");
                return null;
            }

            for (String cameraIdItem : cameraIdList) {
                Integer facing = cameraManager.getCameraCharacteristics(cameraIdItem).get(CameraCharacteristics.LENS_FACING);
                if (facing != lensFacing) {
                    continue;
                }

                return cameraIdItem;
            }
        } catch (Throwable e) {
            Log.e(TAG, "", e);
            tracker.reportThrowable(e);
            return null;
        }

        return null;
    }

    /**
     * takes over the configured session and starts the repeating request
     */
    private void setupSession(CameraCaptureSession session) throws Throwable {
        // Order matters: the capture manager must exist before updateRepeatingRequest, which
        // otherwise does nothing. AF, AE/flash and fps settings are written into the builder
        // before that first repeating request. The client then hears onConfigure, receivers get
        // the description, and onPreviewStart follows.
        pendingSession = null;
        captureSession = session;
        captureManager = new CameraCaptureManager2(requestBuilder, this::createStillRequest, captureSession, mHandler, cameraHandler, tracker);
        captureManager.setResultCallback(this::handleCaptureResult);
        applyAfMode();
        applyFlashAndAeMode();
        updateFpsRange();
        updateRepeatingRequest();
        clientCallback.onConfigure(this);
        dispatchPreviewDescription();
        clientCallback.onPreviewStart(this);
    }

    private boolean hasAeMeteringRegions(CameraCharacteristics cameraCharacteristics)
    {
        // The characteristic is unboxed; a limit of one or more regions means AE metering regions
        // can be set.
        int maxRegionAE = cameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
        if (maxRegionAE >= 1) {
            return true;
        }

        return false;
    }

    private boolean hasAfMeteringRegions(CameraCharacteristics cameraCharacteristics)
    {
        // Same test as hasAeMeteringRegions, applied to AF regions.
        int maxRegionAF = cameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
        if (maxRegionAF >= 1) {
            return true;
        }

        return false;
    }

    /**
     * Returns null when the device, picture reader, preview builder or picture surface is missing;
     * otherwise returns a fresh STILL_CAPTURE request aimed only at the JPEG reader.
     */
    private CaptureRequest.Builder buildStillCaptureRequest() throws CameraAccessException {
        if (null == cameraDevice || null == pictureReader || null == requestBuilder) {
            return null;
        }

        ImageReader activePictureReader = pictureReader.get();
        if (null == activePictureReader) {
            return null;
        }

        Surface activePictureSurface = activePictureReader.getSurface();
        if (null == activePictureSurface) {
            Log.e(TAG, "no still capture output surface");
            return null;
        }

        CaptureRequest.Builder stillRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);

        stillRequestBuilder.addTarget(activePictureSurface);
        stillRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        // Torch mode keeps the torch lit with plain AE_MODE_ON. Any other flash mode only copies
        // aeMode, so FLASH_MODE keeps the template's value.
        switch (flashMode) {
            case CameraMetadata.FLASH_MODE_TORCH:
                stillRequestBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_TORCH);
                stillRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                break;
            default:
                stillRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, aeMode);
                break;
        }

        // Crop region
        {
            // Copying the crop from the preview builder keeps the still image at the current zoom.
            Rect cropRegion = requestBuilder.get(CaptureRequest.SCALER_CROP_REGION);
            if (null != cropRegion) {
                stillRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion);
            }
        }

        if (jpegQuality > 0) {
            stillRequestBuilder.set(CaptureRequest.JPEG_QUALITY, jpegQuality);
        }

        return stillRequestBuilder;
    }

    /**
     * Adapter for the capture manager's result callback.
     */
    private void handleCaptureResult(CaptureRequest requestBuilder, CaptureResult result)
    {
        onCaptureCompleted(requestBuilder, result);
    }

    /**
     * Error code 1 marks failures from start or session creation; configure failures use 0, and
     * device errors pass the camera2 code.
     */
    private void notifyError(Exception ex) {
        clientCallback.onError(this, 1, ex);
    }

    /**
     * Posts to mHandler so the client hears errors on that thread, whichever thread failed.
     */
    private void postError(final Exception ex) {
        mHandler.post( () -> notifyError(ex) );
    }

    /**
     * drains the preview reader
     */
    private void onImageAvailable(ImageReader reader) {
        // Acquires until the reader yields null, so one callback handles every frame queued since
        // the last one. Errors are logged and treated like an empty queue.
        while (true) {
            TimedImage<Image> image = null;
            try {
                image = previewReader.acquireImage();
            }
            catch (Exception ex) {
                Log.e(TAG, "", ex);
            }
            if (image == null) {
                break;
            }
            dispatchPreviewFrame(image);
        }
    }

    /**
     * Takes over the caller's reference. Each receiver gets its own retain before onPreviewFrame,
     * and the caller's reference is dropped at the end. With two receivers the count rises twice
     * and falls once, leaving one reference per receiver.
     */
    private void dispatchPreviewFrame(@PassRef TimedImage<Image> image) {
        if (frameDescription != null) {
            image.setDescription(frameDescription);
        }

        // Iterates the camera-thread snapshot rather than previewReceivers, which the calling
        // thread changes.
        for (PreviewReceiver previewReceiver : pendingPreviewReceivers) {
            image.retain();
            previewReceiver.onPreviewFrame(image);
        }

        image.release();
    }

    /**
     * Each reported capture result restores full-frame AE metering and reissues the repeating
     * request.
     */
    private void onCaptureCompleted(CaptureRequest requestBuilder, CaptureResult result)
    {
        applyAeRegions();
        updateRepeatingRequest();
    }

    private void setRepeatingRequest(@NonNull CaptureCallback callback)
    {
        if (!isCameraOpened() || null == captureSession || null == requestBuilder) {
            return;
        }

        // Each reissue forces CONTROL_MODE_AUTO so the individual AE and AF modes in the builder
        // take effect.
        requestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
        try {
            captureSession.setRepeatingRequest(requestBuilder.build(), callback, cameraHandler);
        } catch (Exception ex) {
            // A failure here is only logged, not reported to the client.
            Log.e(TAG, "Failed to start camera preview because it couldn't access camera", ex);
        }
    }

    /**
     * dispatching events
     */
    private void onSessionReady(CameraCaptureSession captureSession) {
        // Runs on mHandler; setup failures go to the tracker only, not to the client.
        try {
            setupSession(captureSession);
        }
        catch (Throwable ex) {
            tracker.reportException(0, ex);
        }
    }

    /**
     * dispatching events
     */
    private void onAutoFocusComplete(CameraCaptureSession captureSession, CaptureRequest requestBuilder, CaptureResult result, CameraClient.AutoFocusCallback callback)
    {
        // The client hears success before the session check; the rest applies only if the session
        // that focused is still current.
        callback.onAutoFocus(true, this);

        if (this.captureSession != captureSession) {
            return ;
        }

        // Clears the START trigger so the repeating request does not trigger focus again.
        this.requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        updateRepeatingRequest();

        // One Runnable is reused, so a single removeCallbacks in releaseSession removes every
        // pending post of it.
        if (null == focusResetTask) {
            focusResetTask = () -> resetAutoFocus();
        }

        mHandler.postDelayed(focusResetTask, 1500);
    }

    /**
     * notify session is closed, like device disconnected.
     */
    private void onSessionClosed(CameraCaptureSession captureSession) {
        // Ignores closes of sessions that releaseSession already dropped; an unexpected close of
        // the current session also releases the capture manager.
        if (this.captureSession != captureSession) {
            return ;
        }

        tracker.sendMessage("CAMERA2_SESSION_CLOSE");
        releaseSession();
    }

    /**
     * notify session configuration is failed
     */
    private void onSessionConfigureFailed(CameraCaptureSession captureSession) {
        // Reports error code 0 to the client; the device stays open.
        pendingSession = null;
        clientCallback.onError(this, 0, new Exception());
    }

    /**
     * notify device is closed
     */
    private void onDeviceClosed(CameraDevice device) {
        // After stop, cameraDevice is already null, so the close event for a device closed there
        // is ignored.
        if (this.cameraDevice != device) {
            Log.w(TAG, "device close event ignored");
            return ;
        }
        pendingDevice = null;
        this.cameraDevice = null;
        clientCallback.onStop(this);
    }

    /**
     * start session as soon as we have device
     */
    private void onDeviceOpened(CameraDevice cameraDevice) {
        // Runs on mHandler; stores the device, notifies the client, then builds descriptions,
        // readers and a session.
        pendingDevice = null;

        this.cameraDevice = cameraDevice;
        clientCallback.onOpen(this);
        reconfigure();
    }

    /**
     * stops the camera when the active device is disconnected
     */
    private void onDeviceDisconnected(CameraDevice device) {
        // Only the current device counts; a disconnect goes through stop, which also ends the
        // handler thread.
        if (cameraDevice != device) {
            return;
        }

        stop();
    }

    /**
     * Passes the camera2 error code to the client; errors from other devices are only logged.
     */
    private void onDeviceError(CameraDevice device, int errorCode) {
        if (cameraDevice != device) {
            Log.w(TAG, "device error event ignored");
            return ;
        }
        clientCallback.onError(this, errorCode, new Exception());
    }

    /**
     * State callback for one openCamera call. Events are received on the camera thread and
     * re-posted to mHandler, where the cancelled flag set by stop is checked.
     */
    private class PendingDevice extends CameraDevice.StateCallback
    {
        private boolean cancelled;

        private void reportError(CameraDevice cameraDevice, int errorCode)
        {
            onDeviceError(cameraDevice, errorCode);
        }

        /**
         * A device that opens after cancel is closed at once, so a stopped camera does not keep it
         * open.
         */
        private void reportOpened(CameraDevice cameraDevice)
        {
            if (cancelled) {
                cameraDevice.close();
                return ;
            }

            onDeviceOpened(cameraDevice);
        }

        /**
         * Close events that arrive after cancel are dropped.
         */
        private void reportClosed(CameraDevice cameraDevice)
        {
            if (cancelled) {
                return ;
            }
            onDeviceClosed(cameraDevice);
        }

        public void cancel()
        {
            this.cancelled = true;
        }

        /**
         * Camera is opened
         */
        @Override
        public void onOpened(CameraDevice cameraDevice) {
            mHandler.post( () -> dispatchOpened(cameraDevice) );
        }

        /**
         * Device is closed
         */
        @Override
        public void onClosed(CameraDevice cameraDevice) {
            // The device field is cleared by the posted event on mHandler.
            mHandler.post( () -> dispatchClosed(cameraDevice) );
        }

        /**
         * Device is disconnected
         */
        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            mHandler.post( () -> dispatchDisconnected(cameraDevice) );
            tracker.sendMessage("CAMERA2_DEVICE_DISCONNECT");
        }

        /**
         * Hardware error or simply error code
         */
        @Override
        public void onError(@NonNull CameraDevice cameraDevice, int errorCode) {
            // Logs the code and device id on the camera thread before re-posting.
            Trackers.logFormatted("CAMERA2_DEVICE", "" + errorCode, "id=%s", cameraDevice.getId());

            Log.e(TAG, "onError: " + cameraDevice.getId() + " (" + errorCode + ")");

            // As in onClosed, the error is handled by the posted event on mHandler.
            mHandler.post( () -> dispatchError(cameraDevice, errorCode) );
        }

        final void dispatchOpened(CameraDevice cameraDevice) {
            reportOpened(cameraDevice);
        }

        final void dispatchClosed(CameraDevice cameraDevice) {
            reportClosed(cameraDevice);
        }

        final void dispatchDisconnected(CameraDevice cameraDevice) {
            onDeviceDisconnected(cameraDevice);
        }

        final void dispatchError(CameraDevice cameraDevice, int errorCode) {
            reportError(cameraDevice, errorCode);
        }

    }

    /**
     * State callback for one createCaptureSession call. As with PendingDevice, events are
     * re-posted to mHandler, and a cancelled attempt closes the session it receives.
     */
    private class PendingSession extends CameraCaptureSession.StateCallback
    {
        private boolean cancelled;

        private void reportConfigured(CameraCaptureSession session)
        {
            if (cancelled) {
                session.close();
                return ;
            }
            onSessionReady(session);
        }

        /**
         * A failure after cancel is not reported, since the attempt was already dropped.
         */
        private void reportConfigureFailed(CameraCaptureSession session)
        {
            if (cancelled) {
                return ;
            }
            onSessionConfigureFailed(session);
        }

        public void cancel()
        {
            this.cancelled = true;
        }

        /**
         * Capture session is configured successfully and ready for upcoming
         * request
         */
        @Override
        public void onConfigured(@NonNull CameraCaptureSession captureSession) {
            mHandler.post( () -> dispatchConfigured(captureSession) );
        }

        /**
         * Session configuration failed
         */
        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession captureSession) {
            mHandler.post( () -> dispatchConfigureFailed(captureSession) );
        }

        /**
         * Session is closed
         */
        @Override
        public void onClosed(@NonNull CameraCaptureSession session) {
            mHandler.post( () -> dispatchClosed(session) );
        }

        final void dispatchConfigured(CameraCaptureSession session) {
            reportConfigured(session);
        }

        final void dispatchConfigureFailed(CameraCaptureSession session) {
            reportConfigureFailed(session);
        }

        final void dispatchClosed(CameraCaptureSession session) {
            onSessionClosed(session);
        }

    }

    /**
     * Entry used by the preview reader's listener lambda; runs on the camera thread.
     */
    final void onPreviewImageAvailable(ImageReader reader)
    {
        onImageAvailable(reader);
    }

    final void handleAutoFocusComplete(CameraCaptureSession captureSession, CaptureRequest requestBuilder, CaptureResult result, CameraClient.AutoFocusCallback callback)
    {
        onAutoFocusComplete(captureSession, requestBuilder, result, callback);
    }

    /**
     * Given to CameraCaptureManager2 as the still request factory; it may return null when still
     * capture has no output.
     */
    final CaptureRequest.Builder createStillRequest() throws CameraAccessException
    {
        return buildStillCaptureRequest();
    }


}
