/*
 * Opens legacy android.hardware.Camera devices off the caller's thread and keeps a per-camera
 * cache of characteristics. openDevice hands the work to a DeviceInitializer, which runs on its
 * own HandlerThread. There it opens the camera and fills in the cached characteristics with the
 * camera's parameters if they have none. It then posts either onOpened with a new CameraDevice1 or
 * onError to the caller's handler. The cache array is the shared state, guarded by the manager's
 * monitor.
 */
package com.taobao.taopai.camera.v1;

import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Handler;
import android.os.HandlerThread;

import com.taobao.tixel.logging.Log;

public class CameraManager1
{
    private static final String TAG = "CameraManager1";

    public static final int NO_CAMERA_ID = -1;

    /**
     * One slot per camera index, sized once at construction and filled lazily, so an id outside 0
     * to count-1 throws ArrayIndexOutOfBoundsException in the getter and setter.
     */
    private final CameraCharacteristics1[] characteristicsCache = new CameraCharacteristics1[Camera.getNumberOfCameras()];

    public int getCameraCount() {
        return this.characteristicsCache.length;
    }

    /**
     * The null check and the store share one lock, so two concurrent first calls for the same id
     * do not both build an instance.
     */
    public CameraCharacteristics1 getCharacteristics(int cameraId) throws Exception
    {
        synchronized (this) {
            if (null == this.characteristicsCache[cameraId]) {
                final CameraInfo info = new CameraInfo();

                Camera.getCameraInfo(cameraId, info);

                this.characteristicsCache[cameraId] = new CameraCharacteristics1(cameraId, info);
            }

            return this.characteristicsCache[cameraId];
        }
    }

    public void setCharacteristics(int cameraId, CameraCharacteristics1 characteristics) {
        synchronized (this) {
            this.characteristicsCache[cameraId] = characteristics;
        }
    }

    public void openDevice(int cameraId, CameraDevice1.StateCallback callback, Handler handler)
    {
        new DeviceInitializer(cameraId, callback, handler).start();
    }


    private class DeviceInitializer implements Runnable {
        private final int id;
        private final CameraDevice1.StateCallback callback;
        private final Handler handler;
        private final HandlerThread thread;

        DeviceInitializer(int id, CameraDevice1.StateCallback callback, Handler handler) {
            this.id = id;
            this.callback = callback;
            this.handler = handler;
            this.thread = new HandlerThread("Camera" + id);
        }

        private void reportError(int error, Exception exception) {
            // The thread is no longer needed once opening fails, so its looper is stopped before
            // onError runs with a null device.
            thread.quitSafely();

            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(null, error, exception);
                }
            });
        }

        public void run()
        {
            Camera camera = null;
            final CameraCharacteristics1 characteristics;

            try {
                camera = openCamera();
                characteristics = initializeCharacteristics(camera);
            } catch (Exception e) {
                Log.e(TAG, "camera open failed", e);

                // Set only if open succeeded but reading parameters failed; releasing here keeps
                // the camera from staying held.
                if (null != camera) {
                    camera.release();
                }

                reportError(0, e);

                return;
            }

            if (null == camera) {
                Log.e(TAG, "unexpected null value returned by Camera.open(int)");

                reportError(0, new NullPointerException());

                return;
            }

            final CameraDevice1 device = new CameraDevice1(id, camera, characteristics, thread, callback, handler);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onOpened(device);
                }
            });
        }

        private CameraCharacteristics1 initializeCharacteristics(Camera camera) throws Exception {
            // Characteristics built from CameraInfo alone have no parameters yet; the first
            // successful open adds the Camera's parameters and stores the result, so later opens
            // of this id reuse it.
            CameraCharacteristics1 characteristics = getCharacteristics(id);

            if (characteristics.hasNoParameters()) {
                characteristics = new CameraCharacteristics1(characteristics, camera.getParameters());
                setCharacteristics(id, characteristics);
            }

            return characteristics;
        }

        public void start() {
            // The thread must be running before getLooper, which returns null for a thread that is
            // not alive; posting this makes run, and so Camera.open, execute on the new thread.
            this.thread.start();

            final Handler handler = new Handler(this.thread.getLooper());

            handler.post(this);
        }

        private Camera openCamera() throws Exception {
            return Camera.open(this.id);
        }
    }

}
