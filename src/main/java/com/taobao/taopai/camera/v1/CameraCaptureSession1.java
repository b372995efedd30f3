/*
 * Drives one preview session over a CameraDevice1. configure applies a request to the device,
 * sizes a pool of preview buffers and image descriptions, starts preview and posts onActive.
 * onPreviewFrame hands each returned buffer to every preview receiver and then tops the device
 * back up to three outstanding buffers. The public methods (setRepeatingRequest, autoFocus,
 * capture, close) only pass this session and the request to the device's post and request methods.
 * Every StateCallback notification is posted to the handler. pendingFrameCount, frameRecycler,
 * autoFocusCallback and closed are shared between the request path and the frame and picture
 * callbacks.
 */
package com.taobao.taopai.camera.v1;

import android.hardware.Camera.Area;
import android.hardware.Camera.AutoFocusCallback;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;

import com.taobao.taopai.camera.CameraUtil;
import com.taobao.taopai.media.ImageDescription;
import com.taobao.taopai.media.TimedImage;
import com.taobao.taopai.ref.AtomicRefCounted;
import com.taobao.taopai.ref.ObjectRecycler;
import com.taobao.taopai.ref.PassRef;
import com.taobao.tixel.api.android.camera.PreviewReceiver;
import com.taobao.tixel.api.media.ImageCaptureObserver;
import com.taobao.tixel.logging.Log;

import java.nio.ByteBuffer;
import java.util.List;

public class CameraCaptureSession1 {
    private static final String TAG = "CameraCaptureSession1";

    public interface StateCallback {

        void onActive(final CameraCaptureSession1 session);

        void onClosed(final CameraCaptureSession1 session);

        void onConfigureFailed(final CameraCaptureSession1 session, final Exception ex);

        void onConfigured(final CameraCaptureSession1 session);
    }

    /**
     * Upper bound on buffers handed to the device at once; it is also the capacity given to the
     * frame recycler.
     */
    private static final int PREVIEW_BUFFER_COUNT = 3;

    private final CameraDevice1 device;
    private final StateCallback stateCallback;
    private final Handler handler;
    private final SurfaceHolder surfaceHolder;

    private List<PreviewReceiver> previewReceivers;
    private ImageCaptureObserver pictureCaptureObserver;

    private ImageDescription previewDescription;
    private ImageDescription pictureDescription;
    private int pictureRotation;

    private AutoFocusCallback autoFocusCallback;

    /**
     * Null until configure creates it, which happens only when there are preview receivers.
     * releaseResources sets it back to null so that the next configure rebuilds it for the new
     * preview size.
     */
    private ObjectRecycler<ByteBuffer, TimedImage<ByteBuffer>> frameRecycler;

    /**
     * Buffers queued on the device and not yet returned through onPreviewFrame;
     * queuePreviewBuffers raises it and onPreviewFrame lowers it.
     */
    private int pendingFrameCount = 0;
    /**
     * Set only by doStop; onPictureTaken reads it to decide whether to restart preview.
     */
    private boolean closed;

    public CameraCaptureSession1(
        @NonNull CameraDevice1 device,
        @NonNull SurfaceHolder surfaceHolder,
        @Nullable List<PreviewReceiver> previewReceivers,
        @Nullable ImageCaptureObserver pictureReceivers,
        @NonNull StateCallback stateCallback,
        @NonNull Handler handler
    ) {
        this.device = device;
        this.stateCallback = stateCallback;
        this.handler = handler;
        this.surfaceHolder = surfaceHolder;
        this.previewReceivers = previewReceivers;
        this.pictureCaptureObserver = pictureReceivers;
    }

    /**
     * Tops up the queue to PREVIEW_BUFFER_COUNT: with one buffer pending it tries to add two more.
     * It stops early when the recycler returns null or the device rejects the buffer, leaving the
     * count as it is. frameRecycler must be non-null.
     */
    private void queuePreviewBuffers() {
        while (pendingFrameCount < PREVIEW_BUFFER_COUNT) {
            TimedImage<ByteBuffer> buffer = frameRecycler.obtain();
            if (null == buffer || !device.addPreviewBuffer(buffer)) {
                return;
            }
            ++pendingFrameCount;
        }
    }

    /**
     * Dropping the recycler makes configure's null check create a fresh one sized for the new
     * request.
     */
    private void releaseResources() {
        pendingFrameCount = 0;
        device.releasePreviewBuffers();
        frameRecycler = null;
    }

    private void notifyConfigured() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateCallback.onConfigured(CameraCaptureSession1.this);
            }
        });
    }

    private void notifyActive() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateCallback.onActive(CameraCaptureSession1.this);
            }
        });
    }

    private void notifyClosed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateCallback.onClosed(CameraCaptureSession1.this);
            }
        });
    }

    /**
     * Reached through onRecycled, which is the release callback given to the recycler in
     * createFrameRecycler.
     */
    private void onObjectRecycled(ObjectRecycler<?, ?> objectRecycler) {
        device.requestResumeSession();
    }

    final void onRecycled(ObjectRecycler recycler) {
        this.onObjectRecycled(recycler);
    }

    private void createFrameRecycler(CaptureRequest1 requestBuilder) {
        // NV21 buffer size with a 16 pixel margin on each dimension
        final int bufferSize =
            (requestBuilder.previewSize[0] + 0x10) * (requestBuilder.previewSize[1] + 0x10) * 3 / 2;
        // For a 1280x720 preview the buffer size is 1296 * 736 * 3 / 2 = 1,430,784 bytes. The
        // first lambda allocates a new image of that size, and the second routes recycle events to
        // onRecycled. The pending count restarts at zero because no buffer from this recycler has
        // been queued yet.
        this.frameRecycler = new ObjectRecycler<ByteBuffer, TimedImage<ByteBuffer>>(
            PREVIEW_BUFFER_COUNT,
            (recycler)-> {
                return allocateImage(bufferSize, recycler);
            },
            (recycler)-> {
                onRecycled(recycler);
            });
        this.pendingFrameCount = 0;
    }

    /**
     * Sets focus and metering areas only when the device reports at least one of each. Without
     * autofocus support it completes the pending callback right away with false. Any exception is
     * reported through onConfigureFailed.
     */
    void applyFocusArea(Area area) {
        try {
            CameraCharacteristics1 cameraInfo = device.getCharacteristics();
            if (cameraInfo.maxNumFocusAreas > 0) {
                device.setFocusAreas(area);
            }
            if (cameraInfo.maxNumMeteringAreas > 0) {
                device.setMeteringAreas(area);
            }

            if (device.isAutoFocusSupported()) {
                device.autoFocus();
            } else {
                finishAutoFocus(false);
            }
        } catch (Exception ex) {
            notifyConfigureFailed(ex);
        }
    }

    /**
     * Only one focus request may be pending: a second call is logged and dropped, and its callback
     * is never invoked. finishAutoFocus clears the slot.
     */
    public void autoFocus(Area focusArea, AutoFocusCallback cb) {
        if (this.autoFocusCallback != null) {
            Log.e(TAG, "auto focus already started");
            return;
        }
        this.autoFocusCallback = cb;

        device.postFocusArea(this, focusArea);
    }

    public void setRepeatingRequest(CaptureRequest1 requestBuilder) {
        device.postRequest(this, requestBuilder);
    }

    /**
     * The frame is timestamped on arrival, not at exposure. Every receiver gets the same frame
     * object, in list order, with its own reference; the caller's reference is released after.
     */
    void onPreviewFrame(@PassRef TimedImage<ByteBuffer> frame) {
        // The device has handed this buffer back, so it no longer counts as pending.
        --pendingFrameCount;
        long timestamp = SystemClock.elapsedRealtimeNanos();
        frame.setTimestamp(timestamp);
        Log.verboseFormat(TAG, "preview frame %d", timestamp);

        // With no receivers the frame is only released below, and its buffer goes straight back to
        // the recycler.
        if (previewReceivers != null) {
            if (previewDescription != null) {
                frame.setDescription(previewDescription);
            }
            for (PreviewReceiver receiver : previewReceivers) {
                frame.retain();
                receiver.onPreviewFrame(frame);
            }
        }
        // Drops the reference that came in with the frame; receivers keep only the references they
        // were given.
        frame.release();
        queuePreviewBuffers();
    }

    /**
     * Picture bytes are wrapped rather than copied, and their release callback does nothing, so
     * the array is never pooled.
     */
    void onPictureTaken(byte[] imageData, Object tag) {
        if (pictureCaptureObserver != null) {
            TimedImage<ByteBuffer> image = new TimedImage<>(ByteBuffer.wrap(imageData), (state, refCnt)-> {
                recycleImage(state, refCnt);
            });
            // setup description
            if (pictureDescription != null) {
                image.setDescription(pictureDescription, pictureRotation);
            }
            pictureCaptureObserver.onImageCaptured(image, tag);
        }

        // The Camera API stops preview after a picture is taken, so preview is restarted unless
        // the session has already been stopped.
        if (!closed) {
            // continue the preview
            try {
                device.startPreview();
            } catch (Exception ex) {
                notifyConfigureFailed(ex);
            }
        }
    }

    /**
     * Guards against refilling after releaseResources, or before any recycler exists.
     */
    void refillPreviewBuffers() {
        if (null == this.frameRecycler) {
            return;
        }
        queuePreviewBuffers();
    }

    static final void recycleImage(AtomicRefCounted state, int refCnt)
    {
    }

    /**
     * Buffers are heap ByteBuffers of exactly bufferSize bytes.
     */
    static final TimedImage allocateImage(int bufferSize, AtomicRefCounted.Recycler recycler)
    {
        return new TimedImage<>(
            ByteBuffer.allocate(bufferSize),
            recycler);
    }

    /**
     * When the preview size changes, preview is stopped, with any failure ignored, and the buffers
     * are released so that they can be resized. applyRequest returns flags that are applied only
     * after preview restarts. Any failure posts onConfigureFailed and returns before onActive is
     * posted.
     */
    void configure(CaptureRequest1 request) {
        boolean forceThrottle = this.device.isPreviewSizeChanged(request);
        if (forceThrottle) {
            try {
                this.device.stopPreview();
            } catch (Exception ex) {
                // ignored
            }

            releaseResources();
        }

        final int flags;
        try {
            flags = this.device.applyRequest(request, forceThrottle);
        } catch (Exception ex) {
            notifyConfigureFailed(ex);
            return;
        }

        CameraCharacteristics1 cameraCharacteristics = this.device.getCharacteristics();
        // One orientation, from the camera's facing and the request's recording hint, is used for
        // both the preview and picture descriptions.
        int deviceOrientation = CameraUtil.getDisplayOrientation(cameraCharacteristics.facing, request.recordingHint);

        // perpare preview
        if (null != this.previewReceivers
            && !this.previewReceivers.isEmpty()
            && null == this.frameRecycler
        ) {
            // Runs only when no recycler exists. A reconfigure at the same size therefore keeps
            // the existing buffers, and receivers get no new onPreviewConfigure.
            createFrameRecycler(request);
            queuePreviewBuffers();

            ImageDescription description = new ImageDescription();
            description.width = request.previewSize[0];
            description.height = request.previewSize[1];
            description.orientation = deviceOrientation;

            this.previewDescription = description;

            for (PreviewReceiver receiver : previewReceivers) {
                receiver.onPreviewConfigure(previewDescription);
            }
        }

        // Unlike the preview, the picture description is rebuilt and announced on every configure.
        if (null != this.pictureCaptureObserver) {
            ImageDescription description = new ImageDescription();
            description.width = request.pictureSize[0];
            description.height = request.pictureSize[1];
            description.orientation = deviceOrientation;

            this.pictureDescription = description;

            this.pictureCaptureObserver.onImageDescription(description, null);
        }

        try {
            this.device.startPreview();
        } catch (Exception ex) {
            notifyConfigureFailed(ex);
            return;
        }

        try {
            // Runs after startPreview, so the flags act on a running preview.
            this.device.handleFlags(flags);
        } catch (Exception ex) {
            notifyConfigureFailed(ex);
            return;
        }

        notifyActive();
    }

    /**
     * Replacing the receivers does not create or drop the recycler; buffers appear only at the
     * next configure that finds none.
     */
    void setPreviewReceivers(@Nullable List<PreviewReceiver> receivers) {
        this.previewReceivers = receivers;
    }

    void flushPreview() {
    }

    public void capture(CaptureRequest1 requestBuilder) {
        // Stored for onPictureTaken, which attaches it to the picture description.
        pictureRotation = requestBuilder.previewFormat;

        device.postRequestCompleted(this, requestBuilder);
    }

    public void close() {
        device.requestClearSession(this);
    }

    void stopRepeating(CaptureRequest1 requestBuilder) {
        try {
            device.takePicture();
        } catch (Exception ex) {
            notifyConfigureFailed(ex);
        }
    }

    /**
     * Attaches the preview surface before posting onConfigured; if that fails, only
     * onConfigureFailed is posted.
     */
    void doStart() {
        try {
            device.setPreviewDisplay(surfaceHolder);
        } catch (Exception ex) {
            notifyConfigureFailed(ex);
            return;
        }

        notifyConfigured();
    }

    /**
     * Teardown order: stop preview, free the buffers, fail any pending autofocus so its caller is
     * not left waiting, then mark closed. onClosed is posted even when stopPreview fails.
     */
    void doStop() {
        try {
            device.stopPreview();
        } catch (Exception ex) {
            notifyConfigureFailed(ex);
        }

        releaseResources();

        finishAutoFocus(false);

        closed = true;
        notifyClosed();
    }

    /**
     * The slot is cleared before the callback runs, so the callback may start a new autoFocus. It
     * runs on the calling thread, not on the handler, and gets null for the camera argument.
     */
    void finishAutoFocus(boolean success) {
        AutoFocusCallback callback = this.autoFocusCallback;
        if (null == callback) {
            return;
        }
        this.autoFocusCallback = null;
        callback.onAutoFocus(success, null);
    }

    /**
     * Posting keeps every state callback on the handler's thread and in the order in which the
     * events were posted.
     */
    private void notifyConfigureFailed(final Exception ex) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateCallback.onConfigureFailed(CameraCaptureSession1.this, ex);
            }
        });
    }

}
