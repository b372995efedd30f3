/*
 * Wraps a SurfaceView around a CameraViewImpl. The view's surface lifecycle feeds the surface
 * holder into the impl, and the impl's open, close and picture events fan out to the registered
 * Callbacks. Every camera control delegates straight to the impl, so takePicture and bindRecorder
 * do nothing until start has opened a camera. Facing and flash values set before start are kept
 * and used when the camera opens.
 */
package com.taobao.taopai.business.degrade.camera;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Camera preview of the degrade recorder: a SurfaceView over {@link CameraViewImpl}, with the
 * callbacks of the page that shows it.
 */
public class CameraView extends FrameLayout {

    /**
     * Values for setFacing; any value other than FACING_FRONT selects a back-facing camera.
     */
    public static final int FACING_BACK = 0;
    public static final int FACING_FRONT = 1;

    /**
     * Values for setFlash; an unknown value maps to off, and a mode the camera does not support is
     * ignored.
     */
    public static final int FLASH_OFF = 0;
    public static final int FLASH_ON = 1;
    public static final int FLASH_TORCH = 2;
    public static final int FLASH_AUTO = 3;

    /**
     * Hooks with empty defaults, so a page overrides only the events it needs; every registered
     * callback is called, in registration order.
     */
    public abstract static class Callback {
        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }
    }

    /**
     * Kept in registration order; adding the same callback twice makes it be called twice.
     */
    private final ArrayList<Callback> callbacks = new ArrayList<>();

    private final CameraViewImpl impl;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Relays each impl event to the callbacks, with this view as the source.
        impl = new CameraViewImpl(new CameraViewImpl.Listener() {
            @Override
            public void onCameraOpened() {
                for (Callback c : callbacks) {
                    c.onCameraOpened(CameraView.this);
                }
            }

            @Override
            public void onCameraClosed() {
                for (Callback c : callbacks) {
                    c.onCameraClosed(CameraView.this);
                }
            }

            @Override
            public void onPictureTaken(byte[] data) {
                for (Callback c : callbacks) {
                    c.onPictureTaken(CameraView.this, data);
                }
            }
        });
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The preview is attached as soon as the surface exists; if the camera is already
                // open, its preview is restarted on this surface.
                impl.setSurfaceHolder(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // After the surface is destroyed, an open camera keeps previewing without a
                // display until a new surface arrives.
                impl.setSurfaceHolder(null);
            }
        });
        // The surface fills the whole frame.
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void start() {
        impl.start();
    }

    public void stop() {
        impl.stop();
    }

    public boolean isCameraOpened() {
        return impl.isCameraOpened();
    }

    public int getFacing() {
        return impl.getFacing();
    }

    public void setFacing(int facing) {
        impl.setFacing(facing);
    }

    public int getFlash() {
        return impl.getFlash();
    }

    public void setFlash(int flash) {
        impl.setFlash(flash);
    }

    public void takePicture() {
        impl.takePicture();
    }

    public void bindRecorder(MediaRecorder recorder) {
        impl.bindRecorder(recorder);
    }

    /**
     * With no open camera, the callback gets false at once and no focusing happens.
     */
    public void autoFocus(float x, float y, float ratio, CameraViewImpl.FocusCallback callback) {
        impl.autoFocus(x, y, ratio, callback);
    }
}
