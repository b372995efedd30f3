/*
 * Drives CameraClient end to end on Robolectric camera shadows, once through the Camera1 path and
 * once through Camera2. The Camera1 test registers two shadow cameras and starts a preview on a
 * fake surface holder. It then feeds one preview frame, an autofocus result and a picture through
 * the shadow device, and checks the callback order, the chosen sizes and the release on stop. The
 * Camera2 test builds characteristics by hand so the client picks a non-LEGACY camera, then checks
 * the preview size and flash support. Callbacks run on the main looper, so await keeps idling that
 * looper until the expected state shows up.
 */
package com.taobao.taopai.camera;

import android.app.Application;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Range;
import android.util.Size;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.taobao.taopai.media.ImageDescription;
import com.taobao.taopai.media.TimedImage;
import com.taobao.tixel.api.android.camera.DefaultPictureStrategy;
import com.taobao.tixel.api.android.camera.PreviewReceiver;
import com.taobao.tixel.api.media.ImageCaptureObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowSurfaceView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraClientTest {

    /**
     * Polls the condition every 5 ms and idles the main looper between checks so that posted
     * camera callbacks run. It fails the test with "timed out" if the condition is still false
     * after 5 seconds.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * Registers a camera with the given facing and a sensor orientation of 90 degrees. It then
     * opens the camera once to write the parameters that the shadow keeps for the client's later
     * open, and releases it so that open can succeed.
     */
    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        // A 90-degree sensor turns every preview and picture size later in the test, swapping
        // width and height.
        info.orientation = 90;
        ShadowCamera.addCameraInfo(id, info);
        // the parameters a device reports, kept by the shadow for every later open
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        // Camera1 expresses frame rates as fps times 1000, so this range is 10 to 30 fps.
        parameters.set("preview-fps-range", "10000,30000");
        parameters.set("jpeg-thumbnail-size-values", "160x120,0x0");
        parameters.set("jpeg-thumbnail-width", "160");
        parameters.set("jpeg-thumbnail-height", "120");
        parameters.set("jpeg-quality", "90");
        parameters.set("jpeg-thumbnail-quality", "90");
        parameters.set("picture-format", "jpeg");
        camera.release();
    }

    @Test
    public void opensPreviewsAndTakesPicture() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        Application app = RuntimeEnvironment.getApplication();

        final List<String> events = new ArrayList<>();
        final List<ImageDescription> previews = new ArrayList<>();
        final List<TimedImage<?>> frames = new ArrayList<>();
        final List<TimedImage<?>> pictures = new ArrayList<>();

        // flag bit 0 chooses Camera1
        CameraClient client = new CameraClient(app, new Handler(Looper.getMainLooper()), 1, null);
        client.setVideoStrategy(new DefaultVideoStrategy(320));
        client.setPictureStrategy(new DefaultPictureStrategy(600, 800));
        client.setCallback(new com.taobao.tixel.api.android.camera.CameraClient.Callback() {
            public void onOpen(com.taobao.tixel.api.android.camera.CameraClient c) { events.add("open"); }
            public void onConfigure(com.taobao.tixel.api.android.camera.CameraClient c) { events.add("configure"); }
            public void onPreviewStart(com.taobao.tixel.api.android.camera.CameraClient c) { events.add("preview"); }
            public void onStop(com.taobao.tixel.api.android.camera.CameraClient c) { events.add("stop"); }
            public void onError(com.taobao.tixel.api.android.camera.CameraClient c, int code, Exception e) { events.add("error"); }
        });
        client.addCameraPreviewReceiver(new PreviewReceiver() {
            public void onPreviewConfigure(ImageDescription description) { previews.add(description); }
            public void onPreviewFrame(TimedImage<?> image) { frames.add(image); }
        });
        client.setPictureCaptureObserver(new ImageCaptureObserver() {
            public void onImageDescription(ImageDescription description, Object token) { }
            public void onImageCaptured(TimedImage<?> image, Object token) { pictures.add(image); }
        });
        // Camera 1 was registered as front-facing, so this passes before anything is opened.
        assertTrue(client.hasFrontFacingCamera());

        SurfaceView view = new SurfaceView(app);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        client.addOutputTarget(holder);
        client.setFacing(1);
        client.start();
        // The callback list is copied so that a callback which adds or removes holder callbacks
        // during dispatch does not disturb the loop. Calling surfaceCreated stands in for the view
        // system creating the surface the client waits for.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }

        await(() -> events.contains("preview") && !previews.isEmpty());
        // The open callback must fire before configure and preview start.
        assertEquals("open", events.get(0));
        assertEquals(1, client.getFacing());
        // the video strategy's choice among 320x240 and 640x480, turned by the sensor's 90 degrees
        assertEquals(320, previews.get(0).width);
        assertEquals(240, previews.get(0).height);
        // The display width is the preview height because of the 90-degree turn: 320x240 is shown
        // as 240 wide.
        assertEquals(240, client.getPreviewDisplayWidth());
        // the smallest picture that covers 600x800 in the sensor's orientation
        assertArrayEquals(new int[]{800, 600}, client.getActiveStreamConfiguration().getPictureSize());

        // The android Camera is reached through the private fields cameraImpl, cameraDevice and
        // mCamera, so renaming any of them breaks this test.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(client, "cameraImpl"), "cameraDevice"), "mCamera");
        ShadowCamera device = shadowOf(camera);
        // Handing the shadow the first buffer the client queued imitates the device delivering one
        // preview frame into that buffer.
        device.invokePreviewCallback(device.getAddedCallbackBuffers().get(0));
        await(() -> !frames.isEmpty());
        frames.get(0).release();

        final List<Boolean> focused = new ArrayList<>();
        // Focus is requested at the centre of the view. The callback records the success flag so
        // the test can check it after the shadow answers.
        client.autoFocus(0.5f, 0.5f, 1f, (success, c) -> focused.add(success));
        // The shadow's autofocus callback is only fired after the client has asked for focus,
        // because before that there is no callback to invoke.
        await(device::hasRequestedAutoFocus);
        device.invokeAutoFocusCallback(true, camera);
        await(() -> !focused.isEmpty());
        assertTrue(focused.get(0));

        // The picture reaches the capture observer as a TimedImage whose payload is a ByteBuffer
        // holding the JPEG.
        client.takePicture();
        await(() -> !pictures.isEmpty());
        // the device's JPEG, of the preview's size
        byte[] jpeg = ((ByteBuffer) pictures.get(0).get()).array();
        assertEquals(320, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());

        client.stop();
        await(() -> events.contains("stop"));
        // Stopping must release the android Camera itself, not just report onStop.
        assertTrue(device.isReleased());
    }

    @Test
    public void opensAndPreviewsThroughCamera2() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Built from scratch, so only the keys set below exist. The client's choices rest on the
        // facing, the 90-degree orientation, the FULL hardware level and the stream sizes.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadow.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, new int[]{CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_VIDEO});
        // Camera2 expresses these ranges in whole frames per second, unlike the thousandths used
        // by Camera1.
        shadow.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new Range[]{new Range<>(15, 30)});
        shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AE, 1);
        shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                // internal formats: 0x22 any surface, 0x21 JPEG blobs
                .addOutputSize(0x22, new Size(1280, 720))
                .addOutputSize(0x22, new Size(640, 480))
                .addOutputSize(0x21, new Size(1280, 720))
                .build());
        // Registers the characteristics under camera id "0" with the shadow CameraManager.
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);

        final List<String> events = new ArrayList<>();
        // no flag: the hardware level is not LEGACY, so the v2r1 camera is chosen
        CameraClient client = new CameraClient(app, new Handler(Looper.getMainLooper()), 0, null);
        // A target of 1280 picks the 1280x720 surface size from the map.
        client.setVideoStrategy(new DefaultVideoStrategy(1280));
        client.setCallback(new com.taobao.tixel.api.android.camera.CameraClient.Callback() {
            public void onOpen(com.taobao.tixel.api.android.camera.CameraClient c) { events.add("open"); }
            public void onConfigure(com.taobao.tixel.api.android.camera.CameraClient c) { events.add("configure"); }
            public void onPreviewStart(com.taobao.tixel.api.android.camera.CameraClient c) { events.add("preview"); }
            public void onStop(com.taobao.tixel.api.android.camera.CameraClient c) { events.add("stop"); }
            public void onError(com.taobao.tixel.api.android.camera.CameraClient c, int code, Exception e) { events.add("error"); }
        });
        SurfaceView view = new SurfaceView(app);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        client.addOutputTarget(holder);
        client.setFacing(CameraCharacteristics.LENS_FACING_BACK);
        client.start();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }

        await(() -> events.contains("preview"));
        assertEquals("open", events.get(0));
        // This follows from FLASH_INFO_AVAILABLE being set to true.
        assertTrue(client.hasFlashlight());
        assertEquals(1280, client.getPreviewImageDescription().width);
        // The 90-degree orientation turns 1280x720 into a display 720 wide.
        assertEquals(720, client.getPreviewDisplayWidth());

        client.stop();
    }
}
