/*
 * Drives one Android camera2 device for live preview, per-frame delivery to preview receivers and
 * JPEG still capture behind the CameraImpl interface. setFacing picks a camera id. start()
 * launches a camera HandlerThread and opens that device. Device and session state callbacks arrive
 * on the camera thread and are reposted to mHandler. There onDeviceOpened runs reconfigure, which
 * computes image descriptions, builds ImageReaders and requests a capture session once the output
 * surface is ready. startSession then wraps the session in a CameraCaptureManager2 and starts the
 * repeating preview request. Receiver lists and image descriptions are copied to the camera thread
 * through handleMessage, and stop() cancels pending callbacks and releases session, device,
 * readers and thread.
 */
package com.taobao.taopai.camera.v2;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.media.Image;
import android.media.ImageReader;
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
 *
 * @see Extra camera2 control parameters can be found in
 * {@link android.hardware.camera2.CaptureRequest} e.g. {@link android.hardware.camera2.CaptureRequest#CONTROL_MODE}
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2 extends CameraImpl implements Handler.Callback, SurfaceHolder.Callback {
    /**
     * Also names the camera HandlerThread and is what toString returns.
     */
    private static final String TAG = "Camera2";

    /**
     * Message codes handled by handleMessage on the camera thread; each message carries its new
     * value in obj, so the ImageReader listeners there read values set on their own thread.
     */
    private static final int MSG_PREVIEW_DESCRIPTION = 1;
    private static final int MSG_PICTURE_DESCRIPTION = 2;
    private static final int MSG_PREVIEW_RECEIVERS   = 3;

    /**
     * Of these, only FLASH_TORCH is read, by getFlashlight, which compares it with flashMode.
     */
    private static final int FLASH_OFF      = 0;
    private static final int FLASH_ON       = 1;
    private static final int FLASH_TORCH    = 2;
    private static final int FLASH_AUTO     = 3;
    private static final int FLASH_RED_EYE  = 4;

    /**
     * Receives thrown exceptions and named event strings such as CAMERA2_SESSION_CLOSE.
     */
    private final Tracker tracker;

    /**
     * Told about open, configure, preview start, stop and errors of this camera.
     */
    private final CameraClient.Callback callback;

    /**
     * Adapter handed out by getCaptureParameterSetAdapter; it reads and writes JPEG quality and
     * the frame-rate ceiling.
     */
    private final CaptureParameterSetImpl captureParameterSet;

    /**
     * Holds the requested preview and picture sizes and the recording hint that
     * computeDescriptions, createPreviewSession and updateAfMode read.
     */
    private final StreamConfigurationImpl streamConfiguration;

    /**
     * Upper bound in fps for chooseFpsRange; changed through capture parameter key 1.
     */
    private int maxFrameRate = 30;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed or when addOutputTarget swaps holders;
     * createPreviewSession does nothing while it is false.
     */
    private boolean surfaceReady = false;

    /**
     * Handler that device and session events, error reports and the focus-reset runnable are
     * posted to.
     */
    private Handler mHandler;
    /** should never be null */
    private CameraManager cameraManager;
    /**
     * Chosen by setFacing; openCamera does nothing while it is null.
     */
    private String cameraId;
    /**
     * Characteristics of the camera chosen by setFacing; replaced together with cameraId.
     */
    private CameraCharacteristicSet2 characteristicSet;

    /**
     * Receiver list edited by the add, remove and set methods on the caller's side.
     */
    private List<PreviewReceiver> previewReceivers = new ArrayList<>();
    /**
     * Copy of previewReceivers read by dispatchPreviewFrame on the camera thread. It is only ever
     * replaced by a fresh list, never edited in place, so a frame loop never sees a list change
     * under it.
     */
    private List<PreviewReceiver> previewReceiversSnapshot = new ArrayList<>();

    /**
     * Output target whose surface receives preview frames; this object registers itself as its
     * callback.
     */
    private SurfaceHolder mSurfaceHolder;

    /** it can be null if Camera is not opened */
    private CameraCaptureManager2 captureManager;

    /**
     * Preview size and orientation from computeDescriptions; sizes the YUV reader and the
     * SurfaceTexture buffer.
     */
    @NonNull
    private ImageDescription previewImageDescription = new ImageDescription();

    /**
     * Camera-thread copy of the preview description, stamped onto every preview frame.
     */
    private ImageDescription previewFrameDescription;

    /**
     * Picture size from computeDescriptions; setupPictureReader builds the JPEG reader from it.
     */
    private ImageDescription pictureDescription = new ImageDescription();

    /**
     * Camera-thread copy of the picture description, stamped onto captured images.
     */
    private ImageDescription captureDescription;

    /**
     * Created once on first use; releaseSession removes it from mHandler so a focus reset cannot
     * run against a closed session.
     */
    private Runnable focusResetRunnable;

    /**
     * Values that updateAeAndFlash writes into both request builders.
     */
    private int aeMode = CameraMetadata.CONTROL_AE_MODE_ON;
    private int flashMode = CameraMetadata.FLASH_MODE_OFF;
    /** current display rotation */
    private int displayRotation;

    /**
     * YUV reader feeding preview receivers; only created while at least one receiver is
     * registered.
     */
    private SharedImageReader previewImageReader;

    /**
     * Surface wrapped around a SurfaceTexture target; released before a new one replaces it.
     */
    private Surface textureSurface;

    /**
     * Only stores collaborators and builds the adapters; no camera is chosen or opened until
     * setFacing and start.
     */
    public Camera2(CameraManager cameraManager, CameraClient.Callback callback, Handler mHandler,Tracker tracker) {
        this.callback = callback;
        this.cameraManager = cameraManager;
        this.mHandler = mHandler;
        this.tracker = tracker;
        captureParameterSet = new CaptureParameterSetImpl();
        streamConfiguration = new StreamConfigurationImpl();
    }

    /**
     * Non-null while a device open or a session creation is in flight; cancelling them makes late
     * callbacks close or drop their result.
     */
    private PendingDevice pendingDevice;
    private PendingSession  pendingSession;

    /**
     * Created by start and quit by stop; camera callbacks and ImageReader listeners run on it.
     */
    private HandlerThread cameraThread;
    private Handler cameraHandler;

    /**
     * Built only when a JPEG reader exists; it targets that reader's surface.
     */
    private CaptureRequest.Builder stillRequestBuilder;
    /**
     * metering/default
     */
    private CaptureRequest.Builder previewRequestBuilder;

    /** feed final captured image to this observer */
    private ImageCaptureObserver pictureCaptureObserver;

    private PictureStrategy pictureStrategy;

    /**
     * Non-null exactly while this object holds an opened device; isCameraOpened tests it.
     */
    private CameraDevice cameraDevice;

    /**
     * Runs on the camera thread for each JPEG the picture reader receives.
     */
    private ImageReader.OnImageAvailableListener pictureImageListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader imageReader) {
            // Returns before acquiring, so with no observer the image is not taken from the
            // reader.
            if (pictureCaptureObserver == null) {
                return;
            }

            // The shared reader may yield null when no image is pending.
            TimedImage image = pictureImageReader.acquireImage();
            if (image == null) {
                return;
            }

            // captureDescription stays null until the camera thread has handled
            // MSG_PICTURE_DESCRIPTION; the image is still delivered without a description in that
            // case.
            if (captureDescription != null) {
                image.setDescription(captureDescription, pictureRotation);
                pictureCaptureObserver.onImageDescription(captureDescription,null);
            }
            pictureCaptureObserver.onImageCaptured(image,null);
        }
    };

    /**
     * JPEG reader holding one image at a time.
     */
    private SharedImageReader pictureImageReader;

    /**
     * Recorded by takePicture and attached to the next captured image.
     */
    private int pictureRotation;

    /**
     * The configured session; null before onSessionConfigured and after releaseSession.
     */
    private CameraCaptureSession captureSession;

    /**
     * The handler's callback is this object, so handleMessage runs on the new thread. Each start
     * makes a fresh thread and handler.
     */
    private void startCameraThread() {
        cameraThread = new HandlerThread(TAG);
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper(), this);
    }

    /**
     * quitSafely lets messages already due run before the looper stops; the null check makes a
     * second call a no-op.
     */
    private void stopCameraThread() {
        if (null == cameraThread) {
            return;
        }
        cameraThread.quitSafely();
        cameraThread = null;
        cameraHandler = null;
    }

    /**
     * A second call while an open is in flight is ignored. The device callbacks are delivered on
     * cameraHandler and then reposted to mHandler.
     */
    private void openCamera() throws Exception, SecurityException {
        if (null != pendingDevice) {
            return;
        }
        if (null == cameraId) {
            return;
        }
        pendingDevice = new PendingDevice();
        cameraManager.openCamera(cameraId, pendingDevice, cameraHandler);
    }

    /**
     * Builds fresh preview and picture descriptions from the chosen sizes and the camera's sensor
     * orientation, lens facing and displayRotation. It returns false only when no preview size was
     * set; a missing picture size just leaves still capture without a sized description.
     */
    private boolean computeDescriptions() throws Exception {
        // necessary camera parameters
        int facing = characteristicSet.get(CameraCharacteristics.LENS_FACING);
        int[] size = streamConfiguration.previewSize;
        int[] pictureSize = streamConfiguration.pictureSize;

        if (null == size) {
            Log.e(TAG,"no preview size");
            return false;
        }

        int orientation = characteristicSet.get(CameraCharacteristics.SENSOR_ORIENTATION);
        // Rotation depends on sensor orientation, lens facing and display rotation, then becomes
        // the orientation recorded in both descriptions.
        int previewRotation = CameraUtil.getPreviewRotation(orientation, facing, displayRotation);
        int previewOrientation = CameraUtil.getDisplayOrientation(facing, previewRotation);

        int previewWidth = size[0];
        int previewHeight = size[1];

        // prepare preview description
        ImageDescription previewDescription = new ImageDescription();
        previewDescription.width        = previewWidth;
        previewDescription.height       = previewHeight;
        previewDescription.orientation  = previewOrientation;
        previewDescription.pixelFormat  = -displayRotation;
        // Replacing the field, instead of editing it, keeps objects already handed to consumers
        // unchanged.
        previewImageDescription = previewDescription;

        Range[] ranges = characteristicSet.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);

        // prepare picture description
        ImageDescription pictureDescription = new ImageDescription();

        // Without a picture size the new description keeps the size a fresh ImageDescription has,
        // and setupPictureReader creates a reader only for a positive width and height.
        if (null != pictureSize) {
            pictureDescription.orientation = previewOrientation;
            pictureDescription.width = pictureSize[0];
            pictureDescription.height = pictureSize[1];
        }
        else {
            Log.e(TAG, "picture output disabled");
        }
        this.pictureDescription = pictureDescription;

        // The listener on the camera thread reads captureDescription, so the new value goes there
        // as a message; with no camera thread captureDescription is left as it was.
        if (null != cameraHandler) {
            cameraHandler.obtainMessage(MSG_PICTURE_DESCRIPTION,this.pictureDescription).sendToTarget();
        }
        return true;
    }

    /**
     * Skipped when no receiver is registered, so a session built then has no YUV output. Any old
     * reader is released first; the new one holds two YUV_420_888 images of the preview size, and
     * its listener runs on the camera thread.
     */
    private void createPreviewReader() {
        if (previewReceivers.isEmpty()) {
            return;
        }
        if (null != previewImageReader) {
            previewImageReader.release();
            previewImageReader = null;
        }
        ImageReader reader = ImageReader.newInstance(previewImageDescription.width, previewImageDescription.height, ImageFormat.YUV_420_888, 2);
        reader.setOnImageAvailableListener(imageReader -> Camera2.this.dispatchImageAvailable(imageReader), cameraHandler);
        previewImageReader = new SharedImageReader(reader);
    }

    /**
     * Always drops the old JPEG reader. A new one is made only for a positive size: a 1920x1080
     * picture size gives a 1920x1080 JPEG reader that holds one image, while a zero size leaves
     * pictureImageReader null and the session without a still output.
     */
    private void setupPictureReader() {
        if (null != pictureImageReader) {
            pictureImageReader.release();
            pictureImageReader = null;
        }
        int width = pictureDescription.width;
        int height = pictureDescription.height;

        if (width > 0 && height > 0) {
            ImageReader reader = ImageReader.newInstance(width, height, ImageFormat.JPEG, 1);
            reader.setOnImageAvailableListener(pictureImageListener, cameraHandler);
            pictureImageReader = new SharedImageReader(reader);
        }
    }

    /**
     * Requires an opened device, a ready surface and a holder; otherwise it returns quietly and is
     * retried by surfaceCreated or by reconfigure after the device opens. It builds the still
     * request, then the preview request, then asks for a session over every surface those requests
     * target.
     */
    private void createPreviewSession() throws Exception {
        if (!isCameraOpened() || !surfaceReady || mSurfaceHolder == null) {
            return;
        }

        Surface surface;
        // For a SurfaceTexture target, a new Surface is wrapped each time and the texture buffer
        // is sized to the preview size, so frames arrive at the negotiated resolution.
        if (mSurfaceHolder instanceof SurfaceTextureHolder) {
            SurfaceTexture mSurface = ((SurfaceTextureHolder) mSurfaceHolder).getSurfaceTexture();
            if(mSurface == null){
                // No texture yet means no session now; a later surfaceCreated or reconfigure tries
                // again.
                com.taobao.tixel.logging.Log.d(TAG,"texture is null");
                return ;
            }
            mSurface.setDefaultBufferSize(previewImageDescription.width, previewImageDescription.height);
            if (null != textureSurface) {
                textureSurface.release();
            }
            surface = new Surface(mSurface);
            textureSurface = surface;
        }else{
            surface = mSurfaceHolder.getSurface();
        }


        // Still requests use continuous-picture autofocus and auto exposure; a failure here is
        // only logged and the preview session is still created.
        try {
            if(pictureImageReader!=null){
                stillRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                stillRequestBuilder.addTarget(pictureImageReader.get().getSurface());

                stillRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                stillRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            }
        }catch (Exception e){
            Log.w(TAG,"",e);
        }

        // The recording hint selects the record template, otherwise the preview template.
        int type = streamConfiguration.recordingHint ? CameraDevice.TEMPLATE_RECORD : CameraDevice.TEMPLATE_PREVIEW;
        try{
            String cameraId = cameraDevice.getId();
            CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);

            previewRequestBuilder = cameraDevice.createCaptureRequest(type);
            previewRequestBuilder.addTarget(surface);
            // Adding the YUV reader as a second target sends every preview frame to both the
            // display surface and the receivers.
            if (null != previewImageReader) {
                previewRequestBuilder.addTarget(previewImageReader.get().getSurface());
            }

            // Optical stabilization
            if (Camera2Support.hasOpticalStabilization(cameraCharacteristics)) {
                previewRequestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON);
            }
            // Registered before the session request so releaseSession can cancel it if the session
            // arrives late.
            pendingSession = new PendingSession();
            // A session may only target surfaces it was created with, so the list mirrors which
            // readers exist: display plus preview and picture readers, either one, or the display
            // alone.
            if (null != previewImageReader && null != pictureImageReader) {
                cameraDevice.createCaptureSession(Arrays.asList(surface, previewImageReader.get().getSurface(), pictureImageReader.get().getSurface()), pendingSession, cameraHandler);
            } else if(null != pictureImageReader){
                cameraDevice.createCaptureSession(Arrays.asList(surface, pictureImageReader.get().getSurface()), pendingSession, cameraHandler);
            } else if(null != previewImageReader){
                cameraDevice.createCaptureSession(Arrays.asList(surface, previewImageReader.get().getSurface()), pendingSession, cameraHandler);
            } else {
                cameraDevice.createCaptureSession(Arrays.asList(surface), pendingSession, cameraHandler);
            }
        }catch (Exception e){
            Log.w(TAG,"",e);
        }
    }

    /**
     * No-op before a preview builder exists; when chooseFpsRange finds no range the AE target fps
     * key is left as it was.
     */
    private void updateFpsRange() {
        if (null == previewRequestBuilder) {
            return;
        }

        Range<Integer> range = chooseFpsRange();
        if (null != range) {
            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, range);
        }
    }

    /**
     * Re-issues the preview request with the capture manager's callback so builder changes take
     * effect; without a capture manager nothing is sent.
     */
    private void updateRepeatingRequest() {
        if (null != captureManager) {
            startPreviewRequest(captureManager.getCaptureCallback());
        }
    }

    /**
     * Session callbacks arrive on the camera thread and are reposted to mHandler; the cancelled
     * flag is checked only after that repost, so a cancel issued before the posted event runs
     * still takes effect.
     */
    class PendingSession extends CameraCaptureSession.StateCallback {
        private boolean cancelled;
        public void cancel() {
            cancelled = true;
        }

        @Override
        public void onConfigured(@NonNull CameraCaptureSession session) {
            mHandler.post(() -> dispatchConfigured(session));
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
            mHandler.post(() -> dispatchConfigureFailed(session));
        }

        @Override
        public void onClosed(@NonNull CameraCaptureSession session) {
            mHandler.post(() -> dispatchClosed(session));
        }

        final void dispatchConfigured(CameraCaptureSession session) {
            forwardConfigured(session);
        }

        final void dispatchConfigureFailed(CameraCaptureSession session) {
            forwardConfigureFailed(session);
        }

        /**
         * Close events are not filtered by cancelled; onSessionClosed compares the session with
         * captureSession instead.
         */
        final void dispatchClosed(CameraCaptureSession session) {
            onSessionClosed(session);
        }

        private void forwardConfigured(CameraCaptureSession session) {
            // A session configured after cancel is closed at once so it does not keep the device's
            // outputs busy.
            if (cancelled) {
                session.close();
                return;
            }
            onSessionConfigured(session);
        }

        /**
         * A failure for a cancelled session is dropped, so no error reaches the client for a
         * session it no longer wants.
         */
        private void forwardConfigureFailed(CameraCaptureSession session) {
            if (cancelled) {
                return;
            }
            onSessionConfigureFailed(session);
        }
    }

    /**
     * Same repost-then-check scheme as PendingSession, for device open, disconnect, error and
     * close events.
     */
    class PendingDevice extends CameraDevice.StateCallback {
        private boolean cancelled;
        public void cancel() {
            cancelled = true;
        }

        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            mHandler.post(() -> dispatchOpened(camera));
        }
        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            // Cleared by stop() on the owner thread once the event arrives there.
            mHandler.post(() -> forwardDisconnected(camera));
            // Only the event name goes to the tracker here; the teardown runs after the repost.
            tracker.sendMessage("CAMERA2_DEVICE_DISCONNECT");
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            // Error details are logged on the camera thread before the event is reposted.
            Trackers.logFormatted("CAMERA2_DEVICE",""+error, "id=%s", camera.getId());

            Log.e(TAG, "onError: " + camera.getId() + " (" + error + ")");
            mHandler.post(() -> dispatchError(camera, error));
        }

        @Override
        public void onClosed(@NonNull CameraDevice camera) {
            mHandler.post(() -> dispatchClosed(camera));
        }

        final void dispatchOpened(CameraDevice camera) {
            forwardOpened(camera);
        }
        final void dispatchError(CameraDevice camera, int error) {
            forwardError(camera, error);
        }

        final void forwardDisconnected(CameraDevice camera) {
            onDeviceDisconnected(camera);
        }

        final void dispatchClosed(CameraDevice camera) {
            forwardClosed(camera);
        }

        /**
         * A device that opens after stop cancelled this callback is closed immediately and never
         * assigned to cameraDevice.
         */
        private void forwardOpened(CameraDevice camera) {
            if (cancelled) {
                camera.close();
                return;
            }
            onDeviceOpened(camera);
        }
        /**
         * Errors pass through regardless of cancel; onDeviceError ignores devices other than the
         * current one.
         */
        private void forwardError(CameraDevice camera, int error) {
            onDeviceError(camera, error);
        }
        /**
         * A close for a cancelled open does not reach onDeviceClosed, so onStop is not reported
         * for it.
         */
        private void forwardClosed(CameraDevice camera) {
            if (cancelled) {
                return;
            }
            onDeviceClosed(camera);
        }
    }

    private boolean isCameraOpened() {
        return this.cameraDevice != null;
    }

    /**
     * Picks the highest, then widest, variable range whose upper end is at most maxFrameRate. With
     * ranges [15,15], [7,30], [15,30], [30,30] and a ceiling of 30: [15,15] and [30,30] are fixed
     * and skipped, [7,30] is taken, and [15,30] is skipped for being narrower. A device reporting
     * [15000,30000] is first scaled to [15,30]. The result is null when nothing qualifies or the
     * characteristics lookup throws.
     */
    private Range<Integer> chooseFpsRange() {
        int x2, y2;
        int maxFr = this.maxFrameRate;
        Range<Integer>[] ranges;
        try {
            CameraCharacteristics chs = cameraManager.getCameraCharacteristics(cameraId);
            ranges = chs.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            if (null == ranges || ranges.length == 0) {
                Log.e(TAG, "Failed to get FPS ranges.");
                return null;
            }

            // find the highest and widest variable fps range within [0, maxFr]
            Range<Integer> ans = null;
            for (Range<Integer> r: ranges) {
                x2 = r.getLower();
                y2 = r.getUpper();
                // some devices use fps range in 1000 scale
                if (y2 > 1000) {
                    Log.w(TAG, "Device uses FPS range in a 1000 scale. Normalizing.");
                    x2 /= 1000;
                    y2 /= 1000;
                }
                // skip fixed fps ranges
                if (x2 == y2) continue;
                // the range must lie within [0, maxFr]
                if (!(x2 >= 0 && y2 <= maxFr)) continue;
                if (ans != null) {
                    // A candidate replaces the current answer only if its upper end is not lower
                    // and its width is not smaller.
                    if (y2 < ans.getUpper() || y2 - x2 < ans.getUpper() - ans.getLower()) {
                        continue;
                    }
                }
                ans = Range.create(x2, y2);
            }
            return ans;
        }
        catch (Exception e) {
            Log.e(TAG, "", e);
            return null;
        }
    }

    //region image reader
    private void dispatchImageAvailable(ImageReader reader) {
        // Runs on the camera thread, where the reader's listener was registered.
        onImageAvailable(reader);
    }

    /**
     * Drains every pending image from the current preview reader, not the passed reader, until
     * acquireImage yields null; an exception is logged and ends the loop like an empty reader.
     */
    private void onImageAvailable(ImageReader reader) {
        SharedImageReader imageReader = previewImageReader;
        for (;;) {
            TimedImage image = null;
            try {
                image = imageReader.acquireImage();
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
            if (null == image) {
                break;
            }
            dispatchPreviewFrame(image);
        }
    }

    /**
     * The caller's single reference is passed in. Each receiver gets its own retain and the final
     * release drops the passed one, so with two receivers the count goes 1, 2, 3, then back to 2
     * held by the receivers.
     */
    private void dispatchPreviewFrame(@PassRef TimedImage<Image> image) {
        // Until the camera thread gets MSG_PREVIEW_DESCRIPTION, frames go out without a
        // description.
        if (null != previewFrameDescription) {
            image.setDescription(previewFrameDescription);
        }

        // Read once into a local so a snapshot swapped in by handleMessage does not change the
        // list mid-dispatch.
        List<PreviewReceiver> receivers = this.previewReceiversSnapshot;
        for (PreviewReceiver receiver : receivers) {
            image.retain();
            receiver.onPreviewFrame(image);
        }
        image.release();
    }
    //endregion

    //region helper function on main thread
    private boolean supportsAeMetering(CameraCharacteristics chs) {
        // A maximum of at least one region means the device accepts a metering rectangle for auto
        // exposure.
        return chs.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE) >= 1;
    }

    private boolean supportsAfMetering(CameraCharacteristics chs) {
        // Same test for autofocus regions.
        return chs.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) >= 1;
    }

    /**
     * Returns the first id in the manager's list order whose lens facing matches. An empty list
     * and any thrown error are reported to the tracker and give null.
     */
    private String findCameraIdByFacing(int targetFacing) {
        try {
            String[] idList = cameraManager.getCameraIdList();

            if (idList == null || idList.length == 0) {
                tracker.sendMessage("CAMERA2_EMPTY_CAMERA_LIST");
                return null;
            }

            for (String id: idList) {
                CameraCharacteristics chs = cameraManager.getCameraCharacteristics(id);
                int facing = chs.get(CameraCharacteristics.LENS_FACING);
                if (facing != targetFacing) {
                    continue;
                }
                return id;
            }
        }
        catch (Throwable e) {
            Log.e(TAG, "", e);
            tracker.reportThrowable(e);
        }
        return null;
    }

    /**
     * May need to adjust {@link ImageReader} configuration
     */
    private void reconfigure() {
        // Order matters: descriptions first, then readers sized from them, then consumers told the
        // new size, and only then the session, whose surface list depends on which readers exist.
        // Any exception is logged and reported, leaving the camera without a new session.
        try {
            boolean configured = computeDescriptions();
            if (configured) {
                createPreviewReader();
                setupPictureReader();

                dispatchConfigure();

                startPreviewSession();
            }
        }
        catch (Exception e) {
            Log.e(TAG, "", e);
            tracker.reportThrowable(e);
        }
    }

    /**
     * Tears down only session-level state: pending focus reset, in-flight session request, the
     * live session and its capture manager. Device and readers stay, so reconfigure can follow
     * directly.
     */
    private void releaseSession() {
        if (null != focusResetRunnable) {
            mHandler.removeCallbacks(focusResetRunnable);
        }

        if (null != pendingSession) {
            pendingSession.cancel();
            pendingSession = null;
        }

        if (null != captureSession) {
            captureSession.close();
            captureSession = null;
        }

        if (null != captureManager) {
            captureManager.release();
            captureManager = null;
        }
    }

    /**
     * Pushes previewImageDescription to the holder's description consumer, to the camera thread,
     * and to every registered receiver through onPreviewConfigure.
     */
    private void dispatchConfigure() {

        if (null != mSurfaceHolder) {
            if (mSurfaceHolder instanceof HasImageDescriptionConsumer) {
                Consumer<ImageDescription> consumer = ((HasImageDescriptionConsumer)mSurfaceHolder).getImageDescriptorConsumer();
                if (null != consumer) {
                    consumer.accept(previewImageDescription);
                }
            }
        }

        // With no camera thread the frame description is set directly on this thread.
        if (null != cameraHandler) {
            cameraHandler.obtainMessage(MSG_PREVIEW_DESCRIPTION, previewImageDescription).sendToTarget();
        } else {
            previewFrameDescription = previewImageDescription;
        }

        // preview receivers
        List<PreviewReceiver> receivers = this.previewReceivers;
        for (PreviewReceiver receiver: receivers) {
            receiver.onPreviewConfigure(previewImageDescription);
        }
    }

    /**
     * Called from handleMessage, so both fields are written on the camera thread.
     */
    private void setDescription(int what, ImageDescription description) {
        switch (what) {
        case MSG_PREVIEW_DESCRIPTION:
            previewFrameDescription = description;
            break;
        case MSG_PICTURE_DESCRIPTION:
            captureDescription = description;
            break;
        }
    }
    //endregion

    //region override CameraImpl
    @Override
    public void addCameraPreviewReceiver(PreviewReceiver receiver) {
        // Null is ignored, and adding a receiver already present changes nothing.
        if (null == receiver) {
            return;
        }

        boolean newRequest = false;
        if (!previewReceivers.contains(receiver)) {
            previewReceivers.add(receiver);
            newRequest = true;
        }

        if (!newRequest) {
            return;
        }

        // A fresh copy goes to the camera thread so its list is never the one being edited here.
        ArrayList<PreviewReceiver> receivers = new ArrayList<>(previewReceivers);
        if (null != cameraHandler) {
            cameraHandler.obtainMessage(MSG_PREVIEW_RECEIVERS, receivers).sendToTarget();
        }
        else {
            previewReceiversSnapshot = receivers;
        }

        // if any preview receiver, must add a dedicated ImageReader to device
        int size = previewReceivers.size();
        // Only the first receiver forces a rebuild: the running session has no YUV reader surface,
        // so it is released and reconfigure recreates it with one. Later receivers share the
        // existing reader.
        if (size == 1 && (null != pendingSession || null != captureSession)) {
            // 1. should release current session
            // 2. create target session
            releaseSession();

            reconfigure();
        }
    }

    /**
     * Moves the callback registration to the new holder. surfaceReady is cleared because only the
     * new holder's surfaceCreated should allow a session; no session is rebuilt here.
     */
    @Override
    public void addOutputTarget(SurfaceHolder holder) {
        if (null != this.mSurfaceHolder) {
            this.mSurfaceHolder.removeCallback(this);
            surfaceReady = false;
        }
        this.mSurfaceHolder = holder;
        this.mSurfaceHolder.addCallback(this);
    }

    /**
     * Builds a 300x300 metering rectangle in sensor coordinates from the normalized view point. X
     * is mirrored, then sensor x is taken from centerY and sensor y from the mirrored centerX. On
     * a 4000x3000 array, centerX 0.25 and centerY 0.5 give x = 4000*0.5-150 = 1850 and y =
     * 3000*0.75-150 = 2100. Without an open session the callback gets false at once.
     */
    @Override
    public void autoFocus(float centerX, float centerY, float size, CameraClient.AutoFocusCallback callback) {
        // 0. compute
        if (!isCameraOpened() || null == captureSession) {
            if (null != callback) {
                callback.onAutoFocus(false, Camera2.this);
            }
            return;
        }

        Rect sensorSize = characteristicSet.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

        int radius = 300;
        int halfRadius = radius / 2;

        centerX = 1.0f - centerX;
        int x2 = (int)(sensorSize.width() * centerY) - halfRadius;
        // Only the low edge is clamped at zero.
        x2 = Math.max(x2, 0);
        int y2 = (int)(sensorSize.height() * centerX) - halfRadius;
        y2 = Math.max(y2, 0);

        // same meter usually used for both auto-exposure and auto-focus
        MeteringRectangle meter = new MeteringRectangle(x2, y2, radius, radius, MeteringRectangle.METERING_WEIGHT_MAX);

        // 1. set meter regions
        MeteringRectangle[] meters = new MeteringRectangle[] {meter};
        // AE regions are set whenever the device supports them, even when it has no autofocus.
        if (supportsAeMetering(characteristicSet.characteristics)) {
            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, meters);
        }

        // The repeating request first gets trigger IDLE and AUTO mode so the later one-shot START
        // acts on a settled AF state.
        boolean startAutoFocus = isAutoFocusActive();
        if (startAutoFocus) {
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
            if (supportsAfMetering(characteristicSet.characteristics)) {
                previewRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, meters);
            }
        }
        try {
            // Re-issued so the new regions apply to every preview frame.
            captureSession.setRepeatingRequest(previewRequestBuilder.build(), captureManager.getCaptureCallback(), cameraHandler);
        }
        catch (Exception e) {
            tracker.reportThrowable(e);
        }

        // 2. trigger auto focus
        if (startAutoFocus) {
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);

            // Registered before the capture is sent so the capture manager can route the focus
            // result back to onAutoFocusComplete.
            captureManager.setPendingAutoFocus(this, callback, Camera2.this::onAutoFocusComplete);
            try {
                // One capture carries the START trigger; the repeating request keeps the IDLE
                // value set earlier.
                captureSession.capture(previewRequestBuilder.build(), null, cameraHandler);
            }
            catch (Exception e) {
                tracker.reportThrowable(e);
            }
        }
        else
        if (null != callback) {
            callback.onAutoFocus(false, Camera2.this);
        }
    }

    /**
     * Entry point handed to the capture manager; forwards to onAutoFocusDone.
     */
    final void onAutoFocusComplete(CameraCaptureSession session, CaptureRequest request, CaptureResult result, CameraClient.AutoFocusCallback callback) {
        onAutoFocusDone(session, request, result, callback);
    }

    private void onAutoFocusDone(CameraCaptureSession session, CaptureRequest request, CaptureResult result, CameraClient.AutoFocusCallback callback) {

        // The callback receives true here; the result argument is not read.
        if (null != callback) {
            callback.onAutoFocus(true,Camera2.this);
        }
        // A result for a session that has since been replaced must not touch the current builder.
        if (captureSession != session) {
            return;
        }

        // After this, the camera will go back to the normal state of preview.
        previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        // Clearing the trigger in the repeating request stops every frame from re-triggering the
        // focus scan.
        updateRepeatingRequest();

        if (null == focusResetRunnable) {
            focusResetRunnable = () -> {
                refreshRequest();
            };
        }
        // After 1500 ms refreshRequest restores the capability-based AF mode in place of the AUTO
        // mode autoFocus set. Reusing one runnable lets releaseSession remove it by identity.
        mHandler.postDelayed(focusResetRunnable, 1500);
    }

    /**
     * Recomputes the AF mode and re-issues the preview request with it.
     */
    final void refreshRequest() {
        updateAfMode();
        updateRepeatingRequest();
    }

    @Override
    public CameraCharacteristicSet getActiveCameraCharacteristicSet() {
        return characteristicSet;
    }

    @Override
    @Nullable
    public StreamConfiguration getActiveStreamConfiguration() {
        return streamConfiguration;
    }

    @NonNull
    @Override
    public CaptureParameterSet getCaptureParameterSetAdapter() {
        return captureParameterSet;
    }

    @Override
    public int getFacing() {
        // Before any camera is chosen, the facing reported is back-facing.
        if (characteristicSet == null) {
            return CameraCharacteristics.LENS_FACING_BACK;
        }
        return characteristicSet.getInteger(3);
    }

    @Override
    public boolean getFlashlight() {
        return FLASH_TORCH == flashMode;
    }

    @Override
    public ImageDescription getPictureImageDescription() {
        return pictureDescription;
    }

    @Override
    public ImageDescription getPreviewImageDescription() {
        return previewImageDescription;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the camera thread; returns true for the three codes it handles.
        switch (msg.what) {
        case MSG_PREVIEW_DESCRIPTION:
            // fall through
        case MSG_PICTURE_DESCRIPTION:
            setDescription(msg.what, (ImageDescription)msg.obj);
            return true;
        case MSG_PREVIEW_RECEIVERS:
            // Every sender passes a fresh ArrayList copy, so the camera thread owns this list
            // outright.
            previewReceiversSnapshot = (List<PreviewReceiver>)msg.obj;
            return true;
        }
        return false;
    }

    /**
     * Returns true as soon as any camera reports front facing. A camera with no facing value ends
     * the search with false, and so does any thrown error.
     */
    @Override
    public boolean hasFrontFacingCamera() {
        try {
            String[] idList = cameraManager.getCameraIdList();
            if (idList.length == 0) {
                return false;
            }
            for (String id: idList) {
                CameraCharacteristics chs = cameraManager.getCameraCharacteristics(id);
                Integer facing = chs.get(CameraCharacteristics.LENS_FACING);
                if (null == facing) {
                    return false;
                }
                if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    return true;
                }
            }
        }
        catch (Throwable t) {
            Log.e(TAG, "", t);
        }
        return false;
    }

    /**
     * True when the available AF modes are anything other than a single OFF entry: [OFF] gives
     * false, while [OFF, AUTO, CONTINUOUS_PICTURE] gives true. Without characteristics or modes
     * the result is false.
     */
    @Override
    public boolean isAutoFocusActive() {
        boolean result = false;
        if (null != characteristicSet) {
            int modes[] = characteristicSet.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
            if (null != modes && modes.length != 0) {
                // a single OFF mode means no auto-focus is available
                if (modes.length != 1 || modes[0] != CaptureRequest.CONTROL_AF_MODE_OFF) {
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public void removeCameraPreviewReceiver(PreviewReceiver receiver) {
        // Removing a receiver never rebuilds the session, so the YUV reader stays even after the
        // list becomes empty.
        boolean removed = previewReceivers.remove(receiver);
        if (!removed) {
            return;
        }
        ArrayList<PreviewReceiver> receivers = new ArrayList<>(previewReceivers);
        if (null == cameraHandler) {
            previewReceiversSnapshot = receivers;
        }
        else {
            cameraHandler.obtainMessage(MSG_PREVIEW_RECEIVERS, receivers).sendToTarget();
        }
    }

    @Override
    public void setDisplayRotation(int newDegrees) {
        // Normalized to degrees by SurfaceSupport before comparing, so an unchanged rotation does
        // nothing.
        newDegrees = SurfaceSupport.getRotationDegrees(newDegrees);
        if (this.displayRotation != newDegrees) {
            this.displayRotation = newDegrees;
            // With a live session the current previewImageDescription is pushed out again;
            // computeDescriptions is not rerun here.
            if (captureSession != null) {
                dispatchConfigure();
            }
        }
    }

    @Override
    public void setFacing(int newFacing) {
        // 1. get camera id by facing
        if (null != characteristicSet && characteristicSet.getInteger(3) == newFacing) {
            return;
        }

        // No matching camera or no characteristics leaves the current selection untouched.
        String cameraId = findCameraIdByFacing(newFacing);
        if (null == cameraId) {
            return;
        }

        CameraCharacteristics chs;
        try {
            chs = cameraManager.getCameraCharacteristics(cameraId);
        }
        catch (Exception e) {
            tracker.reportThrowable(e);
            return;
        }

        if (null == chs) {
            return;
        }

        // Id and characteristics are switched together; a closed camera just remembers them for
        // the next start.
        this.cameraId = cameraId;
        this.characteristicSet = new CameraCharacteristicSet2(cameraId, chs);

        // An open camera is cycled so the new id is used.
        if (isCameraOpened()) {
            // 0. stop current session
            //    stop image reader
            //    stop(preview)
            // 1. stop camera device
            // 2. open camera device
            // 3. start session
            //    start image reader
            //    start(preview)
            stop();

            try {
                start();
            }
            catch (Exception e) {
                Log.e(TAG, "", e);
            }
        }
    }

    @Override
    public void setFlashlight(boolean flashlight) {
        // Torch needs AE in plain ON mode; turning the flashlight off sets flash OFF.
        this.aeMode = CameraMetadata.CONTROL_AE_MODE_ON;
        this.flashMode = flashlight ? CameraMetadata.FLASH_MODE_TORCH : CameraMetadata.FLASH_MODE_OFF;
        updateAeAndFlash();

        updateRepeatingRequest();
    }

    @Override
    public void setFlashlight(int aeMode, int flashMode) {
        // Values pass straight into both request builders; they are not checked against device
        // capabilities.
        this.aeMode = aeMode;
        this.flashMode = flashMode;
        updateAeAndFlash();

        updateRepeatingRequest();
    }

    @Override
    public void setPictureCaptureObserver(ImageCaptureObserver observer) {
        // Setting the same observer again is a no-op.
        if (pictureCaptureObserver == observer) {
            return;
        }
        pictureCaptureObserver = observer;
    }

    @Override
    public void setPictureStrategy(PictureStrategy strategy) {
        this.pictureStrategy = strategy;
    }

    @Override
    public void setPreviewCaptureObserver(PreviewReceiver receiver) {
        // Replaces all receivers with this one; a null receiver is ignored.
        if (null == receiver) {
            return;
        }
        boolean newRequest = true;
        // Already being the sole receiver means nothing to change.
        if (this.previewReceivers.size() == 1 && this.previewReceivers.contains(receiver)) {
            newRequest = false;
        }
        // Taken before the list is cleared; only a list that was empty lacks a YUV reader in the
        // running session.
        boolean sizeChanged = previewReceivers.isEmpty();

        if (!newRequest) {
            return;
        }
        previewReceivers.clear();

        previewReceivers.add(receiver);
        ArrayList<PreviewReceiver> receivers = new ArrayList<>(previewReceivers);
        if (null != cameraHandler) {
            cameraHandler.obtainMessage(MSG_PREVIEW_RECEIVERS, receivers).sendToTarget();
        }
        else {
            previewReceiversSnapshot = receivers;
        }
        // if any preview receiver, must add a dedicated ImageReader to device
        if (sizeChanged && (null != pendingSession || null != captureSession)) {
            // 1. should release current session
            // 2. create target session
            releaseSession();

            reconfigure();
        }
    }

    @Override
    public void setRecordingHint(boolean enabled) {
        // Read when the next session is built (template choice) and whenever updateAfMode runs.
        streamConfiguration.recordingHint = enabled;
    }

    @Override
    public void start() {
        // A thrown error is logged and posted to mHandler as an onError with code 1.
        try {
            startCameraThread();
            openCamera();
        }
        catch (Exception e) {
            Log.e(TAG, "", e);
            postError(e);
        }
    }

    @Override
    public void startPreview() {
        // Resumes the repeating preview request with the capture manager's callback; without a
        // session nothing happens.
        if (null != captureSession) {
            try {
                captureSession.setRepeatingRequest(previewRequestBuilder.build(), captureManager.getCaptureCallback(), cameraHandler);
            }
            catch (CameraAccessException e) {
                Log.w(TAG, "", e);
                tracker.reportThrowable(e);
            }
        }
    }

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

        if (null != previewImageReader) {
            previewImageReader.release();
            previewImageReader = null;
        }

        if (null != pictureImageReader) {
            pictureImageReader.release();
            pictureImageReader = null;
        }

        // clear some status
        zoomRatio = 1.0f;

        stopCameraThread();
    }

    @Override
    public void stopPreview() {
        // Halts the repeating request but keeps the session and device open for startPreview.
        if (null != captureSession) {
            try {
                captureSession.stopRepeating();
            }
            catch (CameraAccessException e) {
                Log.w(TAG, "", e);
                tracker.reportThrowable(e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Only the description is pushed again; the session is not rebuilt for the new surface
        // size.
        Log.i(TAG, "surfaceChanged  width = " + width + "  height = " + height);
        dispatchConfigure();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A surface that becomes ready after the device opened triggers the session that
        // createPreviewSession skipped earlier.
        this.surfaceReady = true;
        startPreviewSession();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.surfaceReady = false;
    }

    @Override
    public void takePicture() {
        pictureRotation = 0;
        if (null != captureManager) {
            captureManager.setAutoFocusEnabled(isAutoFocusActive());
        }
    }
    @Override
    public void takePicture(int rotation) {
        pictureRotation = rotation;
        if (null != captureManager) {
            captureManager.setAutoFocusEnabled(isAutoFocusActive());
        }
    }

    @Override
    public String toString() {
        return TAG;
    }

    /**
     * 1.0 shows the full sensor array; it moves in 0.05 steps between 1.0 and the device's maximum
     * digital zoom.
     */
    private float zoomRatio = 1.0f;
    @Override
    public void zoom(boolean zoomIn) {
        if (!isCameraOpened() || null == characteristicSet) {
            return;
        }
        float maxZoom = characteristicSet.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        Log.d(TAG, "maxZoom = " + maxZoom);

        Rect sensorRect = characteristicSet.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if (sensorRect != null) {
            final float baseStep = 0.05f;
            if (zoomIn) {
                zoomRatio += (maxZoom - zoomRatio) > baseStep ? baseStep : maxZoom - zoomRatio;
            } else {
                zoomRatio -= (zoomRatio - baseStep) > 1.0f ? baseStep : (zoomRatio - 1.0f);
            }
            int cropWidth = sensorRect.width() - Math.round(sensorRect.width() * (1 / (float) zoomRatio));
            // Masking off the low three bits rounds the crop down to a multiple of 8, so each side
            // loses a multiple of 4.
            int diffWidth = cropWidth - (cropWidth & 7);
            int cropHeight = sensorRect.height() - Math.round(sensorRect.height() * (1 / (float) zoomRatio));
            int diffHeight = cropHeight - (cropHeight & 7);
            Rect zoom = new Rect(diffWidth / 2, diffHeight / 2, sensorRect.width() - diffWidth / 2, sensorRect.height() - diffHeight / 2);
            Log.d(TAG, "ZOOM = " + zoom);
            previewRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoom);
            // The still request gets the same crop so pictures match the zoomed preview.
            if (null != stillRequestBuilder) {
                stillRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoom);
            }
            updateRepeatingRequest();
        }
    }
    //endregion

    //region private callback
    private void onSessionConfigured(CameraCaptureSession session) {
        // Any failure while starting is reported to the tracker with code 0 and does not reach the
        // client callback.
        try {
            startSession(session);
        }
        catch (Throwable t) {
            tracker.reportException(0, t);
        }
    }

    private void onSessionConfigureFailed(CameraCaptureSession session) {
        // Clearing the pending marker lets a later reconfigure start over; the client gets error
        // code 0.
        pendingSession = null;
        callback.onError(this, 0, new Exception());
    }

    private void onSessionClosed(CameraCaptureSession session) {
        // Closes of sessions already released have captureSession set to null or to a newer
        // session, so only an unexpected close of the live session tears down.
        if (captureSession != session) {
            return;
        }
        tracker.sendMessage("CAMERA2_SESSION_CLOSE");
        releaseSession();
    }

    private void onDeviceOpened(CameraDevice device) {
        // The open is finished, so stop no longer needs to cancel it.
        pendingDevice = null;

        this.cameraDevice = device;
        // The client hears about the open before reconfigure builds readers and the session.
        this.callback.onOpen(this);

        reconfigure();
    }

    private void onDeviceError(CameraDevice camera, int error) {
        // Errors for a device other than the current one are logged and dropped.
        if (cameraDevice != camera) {
            Log.w(TAG, "device error event ignored");
            return;
        }
        callback.onError(this, error, new Exception());
    }

    private void onDeviceDisconnected(CameraDevice camera) {
        // Only a disconnect of the current device stops the camera.
        if (cameraDevice != camera) {
            return;
        }
        stop();
    }

    private void onDeviceClosed(CameraDevice camera) {
        // Only the current device's close, or one after stop() cleared it, reports onStop.
        if (null != cameraDevice && cameraDevice != camera) {
            Log.w(TAG, "device close event ignored");
            return;
        }
        // When stop has already cleared the fields, only onStop is still reported.
        if (cameraDevice == camera) {
            pendingDevice = null;
            cameraDevice = null;
        }
        this.callback.onStop(this);
    }
    //endregion

    //region private agent call
    final void notifyError(Exception e) {
        // Errors posted from start and startPreviewSession reach the client with code 1.
        callback.onError(this, 1, e);
    }
    //endregion

    //region main thread

    private void postError(Exception e) {
        // Keeps the client's error callback on mHandler's thread, the same one device events use.
        mHandler.post(() -> notifyError(e));
    }
    //endregion

    void startPreviewSession() {
        // Failures are both reported to the tracker and posted to the client as errors.
        try {
            createPreviewSession();
        }
        catch (Exception e) {
            tracker.reportThrowable(e);
            postError(e);
        }
    }

    /**
     * Sets the 3A control mode to AUTO before each re-issue, which is done only with an open
     * device, a session and a builder.
     */
    private void startPreviewRequest(CameraCaptureSession.CaptureCallback listener) {
        if (!isCameraOpened() || null == captureSession || null == previewRequestBuilder) {
            return;
        }

        previewRequestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);

        try {
            captureSession.setRepeatingRequest(previewRequestBuilder.build(), listener, cameraHandler);
        }
        catch (CameraAccessException e) {
            Log.e(TAG, "Failed to start camera preview because it couldn't access camera", e);
        }
    }

    void updateAfMode() {
        // Preference order: with the recording hint continuous-video, then continuous-picture;
        // without it the reverse; then AUTO, then OFF. Camera2Support picks from that list among
        // the modes the camera reports.
        if (isAutoFocusActive()) {
            int afMode = Camera2Support.selectBestValue(characteristicSet,
                CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, //
                streamConfiguration.recordingHint ? CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO : CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE,
                streamConfiguration.recordingHint ? CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE : CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO,
                CaptureRequest.CONTROL_AF_MODE_AUTO,
                CaptureRequest.CONTROL_AF_MODE_OFF);
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, afMode);
        } else {
            // Without autofocus, the mode is forced to OFF.
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
        }
    }

    void updateAeAndFlash() {
        if (!isCameraOpened() || null == previewRequestBuilder) {
            return;
        }

        // Both builders get the same values so a still capture uses the flash state the preview
        // shows.
        previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, aeMode);
        previewRequestBuilder.set(CaptureRequest.FLASH_MODE, flashMode);
        if (null != stillRequestBuilder) {
            stillRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, aeMode);
            stillRequestBuilder.set(CaptureRequest.FLASH_MODE, flashMode);
        }
    }

    private void startSession(CameraCaptureSession session) throws Throwable {
        // The pending request is finished, so releaseSession will close this session instead of
        // cancelling a callback.
        pendingSession = null;

        this.captureSession = session;
        // The capture manager shares both request builders, the session, both handlers, the device
        // and the picture reader.
        this.captureManager = new CameraCaptureManager2(previewRequestBuilder, //
            stillRequestBuilder, //
            captureSession, //
            mHandler,
            cameraHandler,
            cameraDevice, //
            pictureImageReader);

        // AF, AE, flash and fps are written into the builder before the first repeating request,
        // so preview starts with them.
        this.updateAfMode();
        this.updateAeAndFlash();
        this.updateFpsRange();
        this.updateRepeatingRequest();

        // The client is told about configuration before receivers get the description, and preview
        // start is reported last.
        this.callback.onConfigure(this);
        this.dispatchConfigure();
        this.callback.onPreviewStart(this);
    }

    /**
     * Sizes are [width, height] arrays kept by reference; format setters do nothing.
     */
    private class StreamConfigurationImpl implements StreamConfiguration {
        boolean recordingHint;
        int[] previewSize;
        int[] pictureSize;

        @Override
        public void setPreviewFormat(int format) {
            // not supported
        }
        @Override
        public void setPictureFormat(int format) {
            // not supported
        }
        @Override
        public void setPreviewSize(int[] size) {
            this.previewSize = size;
        }

        @Override
        public void setPictureSize(int[] size) {
            this.pictureSize = size;
        }

        /**
         * @return [width,height]
         */
        @Override
        public int[] getPictureSize() {
            return this.pictureSize;
        }

        @Override
        public void setRecordingHint(boolean enabled) {
            this.recordingHint = enabled;
        }

        @Override
        public void commit() {
            releaseSession();
            reconfigure();
        }
    }

    private class CaptureParameterSetImpl implements CaptureParameterSet {
        @Override
        public int getInteger(int bindingKey) {
            // Key 0 reads JPEG quality from the still builder and key 1 the fps ceiling; anything
            // else reads 0.
            switch (bindingKey) {
            case 0:
                if (null != stillRequestBuilder) {
                    // Without a still builder or a quality value, 0 is returned.
                    Byte quality = stillRequestBuilder.get(CaptureRequest.JPEG_QUALITY);
                    if (null != quality) {
                        return quality;
                    }
                }
                break;
            case 1:
                return maxFrameRate;
            }
            return 0;
        }

        @Override
        public boolean setInteger(int bindingKey, int value) {
            switch (bindingKey) {
            case 0:
                if (null != stillRequestBuilder) {
                    // Quality can only be stored once a still builder exists.
                    stillRequestBuilder.set(CaptureRequest.JPEG_QUALITY, (byte)value);
                    return true;
                }
                break;
            case 1:
                // The new ceiling is applied to the running preview at once by picking a new fps
                // range.
                maxFrameRate = value;
                updateFpsRange();
                updateRepeatingRequest();
                return true;
            default:
                return false;
            }
            return true;
        }
    }
}
