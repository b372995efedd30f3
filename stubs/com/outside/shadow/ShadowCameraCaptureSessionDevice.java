package com.outside.shadow;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the device camera's capture session
 * (android.hardware.camera2.impl.CameraCaptureSessionImpl) over Robolectric's, which sends no
 * frames: while a repeating request runs, the sensor puts a frame into each of its targets 30 times a
 * second: a SurfaceTexture (the preview) gets it timed by the monotonic clock the app reads, another consumer (an
 * ImageReader) an image of its own size at the same time, as a camera does. A camera runs one session:
 * the repeating request of a newer session ends the one before.
 */
@Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
public class ShadowCameraCaptureSessionDevice extends ShadowCameraCaptureSessionImpl {
    private static final Map<CameraDevice, ShadowCameraCaptureSessionDevice> RUNNING = new WeakHashMap<>();

    @RealObject
    private CameraCaptureSession session;
    private ScheduledExecutorService sensor;

    @Override
    @Implementation
    protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler)
            throws CameraAccessException {
        final int id = super.setRepeatingRequest(request, callback, handler);
        final ShadowCameraCaptureSessionDevice before;
        synchronized (RUNNING) {
            before = RUNNING.put(session.getDevice(), this);
        }
        if (null != before) {
            before.stopSensor();
        }
        stopSensor();
        final List<SurfaceTexture> previews = new ArrayList<>();
        final List<Surface> readers = new ArrayList<>();
        for (Surface surface : request.getTargets()) {
            final SurfaceTexture texture = ShadowTextureSurface.textureOf(surface);
            if (null != texture) {
                previews.add(texture);
            } else {
                readers.add(surface);
            }
        }
        if (!previews.isEmpty() || !readers.isEmpty()) {
            sensor = Executors.newSingleThreadScheduledExecutor(r -> {
                final Thread thread = new Thread(r, "camera-sensor");
                thread.setDaemon(true);
                return thread;
            });
            sensor.scheduleAtFixedRate(() -> {
                // the clock the app reads (System.nanoTime in the sandbox)
                final long now = org.robolectric.shadows.ShadowSystem.nanoTime();
                for (SurfaceTexture texture : previews) {
                    if (!texture.isReleased()) {
                        ShadowSurfaceTextureDevice.queueFrame(texture, now);
                    }
                }
                // another consumer (an ImageReader) gets an image of its own size
                for (Surface reader : readers) {
                    try {
                        final android.graphics.Canvas canvas = reader.lockCanvas(null);
                        ShadowImageReaderDevice.queueTime(reader, now);
                        reader.unlockCanvasAndPost(canvas);
                    } catch (RuntimeException e) {
                        // released, or its consumer is full
                    }
                }
            }, 0, 33, TimeUnit.MILLISECONDS);
        }
        return id;
    }

    private synchronized void stopSensor() {
        if (null != sensor) {
            sensor.shutdownNow();
            sensor = null;
        }
    }

    @Override
    @Implementation
    protected void close() {
        stopSensor();
        super.close();
    }
}
