/*
 * Small Camera2 helpers used by the camera code. They read integer request and result values with
 * defaults, pick or test supported characteristic values, and classify autofocus and auto-exposure
 * modes. They also convert Size arrays into width/height int pairs for code that works with plain
 * int arrays.
 */
package com.taobao.taopai.camera;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Size;

import com.taobao.taopai.camera.v1.CameraCompat1;
import com.taobao.tixel.android.camera.v2.CameraCharacteristicSet2;

@RequiresApi(21)
public class Camera2Support {

	/**
	 * A key that is not set yields defaultValue instead of a null being unboxed, which would
	 * throw.
	 */
	public static int getRequestInt(
		CaptureRequest.Builder builder,
		CaptureRequest.Key<Integer> key,
		int defaultValue) {
		Integer value = builder.get(key);
		return value != null ? value : defaultValue;
	}

	public static int getResultInt(
		CaptureResult result,
		CaptureResult.Key<Integer> key,
		int defaultValue) {
		Integer value = result.get(key);
		return value != null ? value : defaultValue;
	}

	/**
	 * When the characteristic is missing, the last preferred value is the fallback, so callers
	 * must pass at least one value and list the safest choice last. Otherwise the choice is left
	 * to CameraUtil.pickSupportedValue.
	 */
	public static int selectBestValue(
		CameraCharacteristicSet2 characteristicSet,
		CameraCharacteristics.Key<int[]> key,
		int... preferredValues) {
		int[] supportedValues = characteristicSet.get(key);
		if (null == supportedValues) {
			return preferredValues[preferredValues.length - 1];
		}

		return CameraUtil.pickSupportedValue(supportedValues, preferredValues);
	}

	/**
	 *
	 * @return true if the property value is supported.
	 */
	private static boolean supportsValue(
		CameraCharacteristics characteristics,
		CameraCharacteristics.Key<int[]> key, int value) {
		int[] values = characteristics.get(key);
		if (values != null) {
			for (int v : values) {
				if (v == value) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isAutoFocusMode(CaptureRequest.Builder builder) {
		// An unset AF mode counts as OFF. Modes not listed here, such as EDOF, fall to default and
		// also report false.
		switch (getRequestInt(builder, CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_OFF)) {
			default:
			case CameraMetadata.CONTROL_AF_MODE_OFF:
				return false;
			case CameraMetadata.CONTROL_AF_MODE_AUTO:
			case CameraMetadata.CONTROL_AF_MODE_MACRO:
			case CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO:
			case CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE:
				return true;
		}
	}

	/**
	 * Returns the shared empty array for null or empty input; otherwise each Size becomes {width,
	 * height}, e.g. 1920x1080 -> {1920, 1080}.
	 */
	@NonNull
	public static int[][] toIntSizePairs(@Nullable Size[] sizes) {
		if (null == sizes || 0 == sizes.length) {
			return CameraCompat1.EMPTY_INTV_ARRAY;
		}

		int[][] result = new int[sizes.length][];
		for (int i = 0; i < sizes.length; ++i) {
			final Size size = sizes[i];
			result[i] = new int[]{
				size.getWidth(),
				size.getHeight()
			};
		}
		return result;
	}

	public static boolean hasOpticalStabilization(CameraCharacteristics characteristics) {
		return supportsValue(characteristics, CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION,
			CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_ON);
	}

	public static boolean isAutoExposureMode(CaptureRequest.Builder builder) {
		// Same rule as autofocus: unset means OFF, and every ON variant, with or without flash,
		// counts as auto exposure.
		switch (getRequestInt(builder, CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_OFF)) {
			default:
			case CameraMetadata.CONTROL_AE_MODE_OFF:
				return false;
			case CameraMetadata.CONTROL_AE_MODE_ON:
			case CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH:
			case CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH:
			case CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE:
			case CameraMetadata.CONTROL_AE_MODE_ON_EXTERNAL_FLASH:
				return true;
		}
	}
}
