/*
 * Camera client facade that picks one backend at construction and delegates almost every call to
 * it. The constructor chooses Camera1 or one of two Camera2 backends from the flag bits and the
 * device's hardware level. Backend events reach the facade through CallbackProxy, which
 * re-dispatches them to the registered Callback with the facade as the client. On open the facade
 * also applies the stored video and picture strategies to the active stream configuration.
 * Strategies and the permission flag are only held here; they take effect at open and at start
 * respectively.
 */
package com.taobao.taopai.camera;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.SurfaceHolder;

import com.taobao.taopai.camera.v1.Camera1;
import com.taobao.taopai.camera.v2.Camera2;
import com.taobao.taopai.media.ImageDescription;
import com.taobao.taopai.tracking.Tracker;
import com.taobao.taopai.tracking.Trackers;
import com.taobao.tixel.android.camera.CameraCharacteristicSet;
import com.taobao.tixel.android.camera.StreamConfiguration;
import com.taobao.tixel.android.camera.StreamConfigurationMapCompat;
import com.taobao.tixel.api.android.camera.CaptureParameterSet;
import com.taobao.tixel.api.android.camera.PictureStrategy;
import com.taobao.tixel.api.android.camera.PreviewReceiver;
import com.taobao.tixel.api.android.camera.VideoStrategy;
import com.taobao.tixel.api.function.Consumer;
import com.taobao.tixel.api.media.ImageCaptureObserver;
import com.taobao.tixel.logging.Log;

public final
class CameraClient implements com.taobao.tixel.api.android.camera.CameraClient {

	private static final String TAG = "CameraClient";

	private final Context context;

	private com.taobao.tixel.api.android.camera.CameraClient.Callback callback;

	/**
	 * Optional hook run on every open, before the regular callback.
	 */
	private final Consumer<? super CameraClient> openConsumer;

	/**
	 * Chosen once in the constructor and never replaced, so facing switches and restarts all go
	 * through the same backend.
	 */
	private CameraImpl cameraImpl;

	private int pictureSizeHint = 0;

	private PictureStrategy pictureStrategy;

	private VideoStrategy videoStrategy;

	/**
	 * Defaults to true. When false, start() does nothing, while all other calls still reach the
	 * backend.
	 */
	private boolean permissionGranted = true;

	private final Tracker tracker = Trackers.TRACKER;

	/**
	 * Flag bit 1 forces Camera1; bit 2 selects the v2 Camera2 instead of the v2r1 one when Camera2
	 * is usable. For example, flag 3 always gives Camera1, flag 2 on a non-legacy API 21+ device
	 * gives v2 Camera2, and flag 0 there gives v2r1. Camera1 also receives the full flag.
	 */
	public CameraClient(Context context, @NonNull Handler handler, int flag, @Nullable Consumer<? super CameraClient> openConsumer) {
		this.context = context;

		this.openConsumer = openConsumer;
		boolean isUseCamera1 = (flag & 1) != 0;
		boolean isUseRecordingHint = (flag & 2) != 0;

		if (shouldUseCamera2(context)
				&& (!isUseCamera1)) {
			CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
			if (isUseRecordingHint) {
				cameraImpl = new Camera2(cameraManager, new CallbackProxy(), handler, tracker);
			} else {
				cameraImpl = new com.taobao.taopai.camera.v2r1.Camera2(cameraManager, new CallbackProxy(), handler, tracker);
			}

		} else {
			cameraImpl = new Camera1(new CallbackProxy(), handler, flag);
		}
		Log.d(TAG, "Camera = " + cameraImpl.toString());
	}

	/**
	 * Backends report themselves as the client. Forwarding through these methods makes listeners
	 * receive this facade instead, and lets the open event run the strategy step.
	 */
	private
	class CallbackProxy implements com.taobao.tixel.api.android.camera.CameraClient.Callback {

		@Override
		public void onConfigure(com.taobao.tixel.api.android.camera.CameraClient client) {
			notifyConfigure();
		}

		@Override
		public void onError(com.taobao.tixel.api.android.camera.CameraClient client, int errorCode, Exception exception) {
			notifyError(errorCode, exception);
		}

		@Override
		public void onOpen(com.taobao.tixel.api.android.camera.CameraClient client) {
			notifyOpen();
		}

		@Override
		public void onPreviewStart(com.taobao.tixel.api.android.camera.CameraClient client) {
			notifyPreviewStart();
		}

		@Override
		public void onStop(com.taobao.tixel.api.android.camera.CameraClient client) {
			notifyStop();
		}
	}

	private void notifyConfigure() {
		if (null != callback) {
			callback.onConfigure(this);
		}
	}

	/**
	 * Order matters: the open consumer and the callback run first. Only then are preview and
	 * picture sizes chosen from the active camera's stream configuration map, so strategies set
	 * before a camera opens are applied on that open.
	 */
	private void notifyOpen() {
		if (null != openConsumer) {
			openConsumer.accept(this);
		}

		if (null != callback) {
			callback.onOpen(this);
		}

		StreamConfiguration streamConfiguration = getActiveStreamConfiguration();
		// key 5: the stream configuration map
		StreamConfigurationMapCompat configurationMap = (StreamConfigurationMapCompat) getActiveCameraCharacteristicSet()
			.getObject(5);

		// The video strategy chooses from the SurfaceTexture output sizes; a null size list or a
		// null choice leaves the current preview size as it is.
		if (null != videoStrategy) {
			int[][] sizes = configurationMap.getOutputSizes(SurfaceTexture.class);
			if (null != sizes) {
				int[] videoSize = videoStrategy.getPreviewSize(sizes);
				if (null != videoSize) {
					streamConfiguration.setPreviewSize(videoSize);
				}
			}

		}

		// The picture strategy is given the JPEG sizes, the current picture size and
		// pictureSizeHint, and its result is stored without a null check.
		if (null != pictureStrategy) {
			int[][] sizes = configurationMap.getOutputSizesForFormat(ImageFormat.JPEG);
			if (null != sizes) {
				streamConfiguration.setPictureSize(pictureStrategy.selectPictureSize(sizes, streamConfiguration.getPictureSize(), pictureSizeHint));
			}
		}
	}

	private void notifyPreviewStart() {
		if (null != callback) {
			callback.onPreviewStart(this);
		}
	}

	private void notifyStop() {
		if (callback != null) {
			callback.onStop(this);
		}
	}

	/**
	 * Camera2 is used only on API 21+ and only when no camera reports the LEGACY hardware level.
	 */
	private boolean shouldUseCamera2(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (!hasLegacyHardwareLevel(context)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A single camera at LEGACY level makes the whole device count as legacy. Any failure while
	 * reading levels also returns true, including a missing level value unboxed to int, so the
	 * device falls back to Camera1.
	 */
	@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
	private boolean hasLegacyHardwareLevel(Context context) {
		try {
			CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
			String[] cameraIdList = cameraManager.getCameraIdList();
			for (String cameraId : cameraIdList) {
				CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
				int hardwareLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
				Log.d(TAG, "HardwareLevel = " + hardwareLevel);
				if (hardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
					return true;
				}
			}
		} catch (Throwable ex) {
			Log.e(TAG, "unable to read hardware level", ex);
			return true;
		}
		return false;
	}

	private void notifyError(int errorCode, Exception exception) {
		if (null != callback) {
			callback.onError(this, errorCode, exception);
		}
	}

	/**
	 * True only when application info exists and carries FLAG_DEBUGGABLE.
	 */
	private boolean isDebuggable(Context context) {
		if (null != context.getApplicationInfo()
			&& 0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
			return true;
		}
		return false;
	}

	@Override
	public void addCameraPreviewReceiver(PreviewReceiver receiver) {
		this.cameraImpl.addCameraPreviewReceiver(receiver);
	}

	@Override
	public void addOutputTarget(SurfaceHolder target) {
		this.cameraImpl.addOutputTarget(target);
	}

	@Override
	public void autoFocus(float x, float y, float radius, com.taobao.tixel.api.android.camera.CameraClient.AutoFocusCallback callback) {
		this.cameraImpl.autoFocus(x, y, radius, callback);
	}

	@Override
	public CameraCharacteristicSet getActiveCameraCharacteristicSet() {
		return this.cameraImpl.getActiveCameraCharacteristicSet();
	}

	@Nullable
	@Override
	public StreamConfiguration getActiveStreamConfiguration() {
		return this.cameraImpl.getActiveStreamConfiguration();
	}

	@Override
	public CaptureParameterSet getCaptureParameterSetAdapter() {
		return cameraImpl.getCaptureParameterSetAdapter();
	}

	@Override
	public int getFacing() {
		return cameraImpl.getFacing();
	}

	@Override
	public boolean getFlashlight() {
		return cameraImpl.getFlashlight();
	}

	@Override
	public ImageDescription getPictureImageDescription() {
		return this.cameraImpl.getPictureImageDescription();
	}

	/**
	 * Both display dimensions use the rotated preview size and return 0 while no preview
	 * description is available.
	 */
	@Override
	public int getPreviewDisplayHeight() {
		ImageDescription imageDescription = cameraImpl.getPreviewImageDescription();
		if (imageDescription != null) {
			return imageDescription.getRotatedHeight();
		}
		return 0;
	}

	@Override
	public int getPreviewDisplayWidth() {
		ImageDescription imageDescription = cameraImpl.getPreviewImageDescription();
		if (imageDescription != null) {
			return imageDescription.getRotatedWidth();
		}
		return 0;
	}

	@Override
	public ImageDescription getPreviewImageDescription() {
		return this.cameraImpl.getPreviewImageDescription();
	}

	/**
	 * Returns false when there is no active characteristic set.
	 */
	@Override
	public boolean hasFlashlight() {
		CameraCharacteristicSet characteristicSet = getActiveCameraCharacteristicSet();
		if (characteristicSet != null) {
			return characteristicSet.getBoolean(1);
		}
		return false;
	}

	@Override
	public boolean hasFrontFacingCamera() {
		return cameraImpl.hasFrontFacingCamera();
	}

	@Override
	public boolean isAutoFocusActive() {
		return this.cameraImpl.isAutoFocusActive();
	}

	@Override
	public void removeCameraPreviewReceiver(PreviewReceiver receiver) {
		this.cameraImpl.removeCameraPreviewReceiver(receiver);
	}

	@Override
	public void setCallback(com.taobao.tixel.api.android.camera.CameraClient.Callback callback) {
		this.callback = callback;
	}

	@Override
	public void setDisplayRotation(int value) {
		this.cameraImpl.setDisplayRotation(value);
	}

	@Override
	public void setFacing(int facing) {
		this.cameraImpl.setFacing(facing);
	}

	@Override
	public void setFlashlight(int mode, int level) {
		this.cameraImpl.setFlashlight(mode, level);
	}

	@Override
	public void setFlashlight(boolean enabled) {
		this.cameraImpl.setFlashlight(enabled);
	}

	@Override
	public void setPermissionGranted(boolean permissionGranted) {
		this.permissionGranted = permissionGranted;
	}

	@Override
	public void setPictureCaptureObserver(ImageCaptureObserver observer) {
		this.cameraImpl.setPictureCaptureObserver(observer);
	}

	@Override
	public void setPictureStrategy(PictureStrategy pictureStrategy) {
		this.pictureStrategy = pictureStrategy;
	}

	@Override
	public void setPreviewCaptureObserver(PreviewReceiver observer) {
		this.cameraImpl.setPreviewCaptureObserver(observer);
	}

	@Override
	public void setRecordingHint(boolean enabled) {
		this.cameraImpl.setRecordingHint(enabled);
	}

	@Override
	public void setVideoStrategy(VideoStrategy videoStrategy) {
		this.videoStrategy = videoStrategy;
	}

	/**
	 * Skipped entirely when permission was marked as not granted, and no error callback is raised.
	 */
	@Override
	public void start() {
		if (permissionGranted) {
			cameraImpl.start();
		}
	}

	@Override
	public void startPreview() {
		this.cameraImpl.startPreview();
	}

	@Override
	public void stop() {
		this.cameraImpl.stop();
	}

	@Override
	public void stopPreview() {
		this.cameraImpl.stopPreview();
	}

	@Override
	public void takePicture() {
		this.cameraImpl.takePicture();
	}

	@Override
	public void takePicture(int options) {
		cameraImpl.takePicture(options);
	}

	@Override
	public void zoom(boolean zoomIn) {
		cameraImpl.zoom(zoomIn);
	}
}
