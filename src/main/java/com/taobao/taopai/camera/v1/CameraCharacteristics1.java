/*
 * Holds an immutable snapshot of a legacy camera's capabilities and current settings. The
 * CameraInfo constructor records only id, facing, orientation and shutter-sound control, and
 * leaves every list empty and every value zero or false; hasNoParameters reports this case. The
 * second constructor copies those identity fields from a base snapshot and reads the supported
 * lists and current values from Camera.Parameters, converting them through CameraCompat1. Both
 * constructors build a StreamConfigurationMap1 from the size, format and rate arrays. The
 * CameraCharacteristicSet getters expose a few of these values under integer tags.
 */
package com.taobao.taopai.camera.v1;

import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.support.annotation.NonNull;

import com.taobao.taopai.util.ArrayUtil;
import com.taobao.tixel.android.camera.CameraCharacteristicSet;
import com.taobao.tixel.android.camera.StreamConfigurationMapCompat;
import com.taobao.tixel.android.camera.v1.StreamConfigurationMap1;

import java.util.List;

public class CameraCharacteristics1 extends CameraMetadata1 implements CameraCharacteristicSet {

    public final int id;
    public final int facing;
    public final int orientation;

    public final boolean canDisableShutterSound;

    public final int[] previewFormats;
    public final int[] previewFrameRates;
    public final int[][] previewFpsRanges;
    public final int[][] previewSizes;
    public final int[][] videoSizes;

    public final int[] pictureFormats;
    @NonNull
    public final int[][] pictureSizes;

    @NonNull
    public final int[][] jpegThumbnailSizes;


    /**
     * The Parameters constructor sizes both arrays to previewSizes.length but never fills them:
     * counts stay zero and ranges stay null.
     */
    public final int[] previewSizeCounts;
    public final int[][] previewSizeRanges;

    public final int[] antibandingModes;

    public final int[] colorEffects;

    public final int[] focusModes;

    public final int[] flashModes;
    public final int[] sceneModes;
    public final int[] whiteBalanceModes;


    /**
     * Null only for the CameraInfo constructor; hasNoParameters depends on that.
     */
    public final String flattenedParameters;
    @NonNull
    public final int[] previewSize;
    public final int previewFormat;
    public final int previewFrameRate;
    public final int previewFpsRange[];

    @NonNull
    public final int[] pictureSize;
    public final int pictureFormat;

    public final int jpegQuality;
    public final int jpegThumbnailQuality;
    @NonNull
    public final int[] jpegThumbnailSize;

    public final int antibandingMode;

    public final int focusMode;

    public final boolean autoExposureLockSupported;
    public final boolean autoWhiteBalanceLockSupported;
    public final boolean smoothZoomSupported;
    public final boolean videoSnapshotSupported;
    public final boolean videoStabilizationSupported;
    public final boolean zoomSupported;

    public final int maxExposureCompensation;
    public final int minExposureCompensation;

    // feature
    public final int maxNumDetectedFaces;
    public final int maxNumFocusAreas;
    public final int maxNumMeteringAreas;

    public final StreamConfigurationMapCompat streamConfigurationMap;

    /**
     * CameraSession code can use this before parameters are read: the only facts taken from
     * CameraInfo are orientation, shutter-sound control and facing, and facing is converted by
     * CameraCompat1.invertFlag.
     */
    public CameraCharacteristics1(int id, CameraInfo cameraInfo) {
        this.id = id;
        this.flattenedParameters = null;

        // camera info
        this.facing = CameraCompat1.invertFlag(cameraInfo.facing);
        this.orientation = cameraInfo.orientation;
        this.canDisableShutterSound = cameraInfo.canDisableShutterSound;

        // The empty constants may be shared by several fields, so callers must not write into
        // these arrays.
        this.previewFormats = CameraCompat1.EMPTY_INT_ARRAY;
        this.previewFrameRates = CameraCompat1.EMPTY_INT_ARRAY;
        this.previewFpsRanges = CameraCompat1.EMPTY_INTV_ARRAY;
        this.previewSizes = CameraCompat1.EMPTY_INTV_ARRAY;
        this.videoSizes = CameraCompat1.EMPTY_INTV_ARRAY;
        this.pictureFormats = CameraCompat1.EMPTY_INT_ARRAY;
        this.pictureSizes = CameraCompat1.EMPTY_INTV_ARRAY;
        this.jpegThumbnailSizes = CameraCompat1.EMPTY_INTV_ARRAY;
        this.previewSizeCounts = CameraCompat1.EMPTY_INT_ARRAY;
        this.previewSizeRanges = CameraCompat1.EMPTY_INTV_ARRAY;
        this.antibandingModes = CameraCompat1.EMPTY_INT_ARRAY;
        this.colorEffects = CameraCompat1.EMPTY_INT_ARRAY;
        this.focusModes = CameraCompat1.EMPTY_INT_ARRAY;
        this.flashModes = CameraCompat1.EMPTY_INT_ARRAY;
        this.sceneModes = CameraCompat1.EMPTY_INT_ARRAY;
        this.whiteBalanceModes = CameraCompat1.EMPTY_INT_ARRAY;

        // camera parameters
        this.previewSize = CameraCompat1.EMPTY_INT_ARRAY;
        this.previewFormat = 0;
        this.previewFrameRate = 0;
        this.previewFpsRange = CameraCompat1.EMPTY_INT_ARRAY;
        this.pictureSize = CameraCompat1.EMPTY_INT_ARRAY;
        this.pictureFormat = 0;
        this.jpegQuality = 0;
        this.jpegThumbnailQuality = 0;
        this.jpegThumbnailSize = CameraCompat1.EMPTY_INT_ARRAY;
        this.antibandingMode = 0;
        this.focusMode = 0;

        this.autoExposureLockSupported = false;
        this.autoWhiteBalanceLockSupported = false;
        this.smoothZoomSupported = false;
        this.videoSnapshotSupported = false;
        this.videoStabilizationSupported = false;
        this.zoomSupported = false;
        this.maxExposureCompensation = 0;
        this.minExposureCompensation = 0;
        this.maxNumDetectedFaces = 0;
        this.maxNumFocusAreas = 0;
        this.maxNumMeteringAreas = 0;

        // Built from the empty arrays above, so the map lists no sizes, formats or rates.
        this.streamConfigurationMap = new StreamConfigurationMap1(
            previewSizes,
            previewFormats,
            pictureSizes,
            pictureFormats,
            videoSizes,
            previewFrameRates,
            previewFpsRanges
        );
    }

    /**
     * Can throw, since any Parameters query may fail; the caller receives the exception instead of
     * a partial snapshot.
     */
    CameraCharacteristics1(CameraCharacteristics1 baseCharacteristics, Parameters parameters) throws Exception {
        this.id = baseCharacteristics.id;
        this.flattenedParameters = parameters.flatten();

        // camera info
        this.facing = baseCharacteristics.facing;
        this.orientation = baseCharacteristics.orientation;
        this.canDisableShutterSound = baseCharacteristics.canDisableShutterSound;

        // supported camera parameters
        List<int[]> supportedPreviewFpsRange = parameters.getSupportedPreviewFpsRange();
        List<Integer> supportedPreviewFrameRates = parameters.getSupportedPreviewFrameRates();

        List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        List<Camera.Size> supportedVideoSizes = parameters.getSupportedVideoSizes();

        List<Camera.Size> supportedPictureSizes = parameters.getSupportedPictureSizes();
        List<Camera.Size> supportedJpegThumbnailSizes = parameters.getSupportedJpegThumbnailSizes();
        parameters.getSupportedPictureFormats();

        List<String> supportedAntibandingModes = parameters.getSupportedAntibanding();
        List<String> supportedColorEffects = parameters.getSupportedColorEffects();
        List<String> supportedFlashModes = parameters.getSupportedFlashModes();
        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        List<String> supportedSceneModes = parameters.getSupportedSceneModes();
        List<String> supportedWhiteBalances = parameters.getSupportedWhiteBalance();

        this.previewFormats = CameraCompat1.getPreviewFormats(parameters);
        this.previewFrameRates = CameraCompat1.toIntArray(supportedPreviewFrameRates);
        this.previewFpsRanges = CameraCompat1.toIntArrays(supportedPreviewFpsRange);
        // Size lists go through toUniqueSizes, and the current sizes below are looked up in those
        // results with matchSize.
        this.previewSizes = CameraCompat1.toUniqueSizes(supportedPreviewSizes);
        this.videoSizes = CameraCompat1.toUniqueSizes(supportedVideoSizes);

        this.pictureFormats = CameraCompat1.getPictureFormats(parameters);
        this.pictureSizes = CameraCompat1.toUniqueSizes(supportedPictureSizes);
        this.jpegThumbnailSizes = CameraCompat1.toUniqueSizes(supportedJpegThumbnailSizes);

        this.previewSizeCounts = new int[previewSizes.length];
        this.previewSizeRanges = new int[previewSizes.length][];

        this.antibandingModes = CameraCompat1.toAntibandingValues(supportedAntibandingModes);
        this.focusModes = CameraCompat1.toFocusValues(supportedFocusModes);
        this.flashModes = CameraCompat1.toFlashValues(supportedFlashModes);
        this.sceneModes = CameraCompat1.toSceneValues(supportedSceneModes);
        this.colorEffects = CameraCompat1.toColorEffectValues(supportedColorEffects);
        this.whiteBalanceModes = CameraCompat1.toWhiteBalanceValues(supportedWhiteBalances);

        //
        // camera parameters
        //
        this.previewFormat = parameters.getPreviewFormat();
        this.previewFrameRate = parameters.getPreviewFrameRate();
        // getPreviewFpsRange fills a two-element array with the minimum and maximum, which is then
        // looked up among previewFpsRanges.
        int[] range = new int[2];
        parameters.getPreviewFpsRange(range);
        this.previewFpsRange = CameraCompat1.findIntArray(previewFpsRanges, range);
        this.previewSize = CameraCompat1.matchSize(parameters.getPreviewSize(), previewSizes);

        // Antibanding and focus mode strings are parsed into the same integer form used by
        // antibandingModes and focusModes.
        this.antibandingMode = CameraCompat1.parseAntibanding(parameters.getAntibanding());
        this.focusMode = CameraCompat1.parseFocusMode(parameters.getFocusMode());

        this.pictureFormat = parameters.getPictureFormat();
        this.pictureSize = CameraCompat1.matchSize(parameters.getPictureSize(), pictureSizes);
        this.jpegQuality = parameters.getJpegQuality();
        this.jpegThumbnailQuality = parameters.getJpegThumbnailQuality();
        this.jpegThumbnailSize = CameraCompat1.matchSize(parameters.getJpegThumbnailSize(), jpegThumbnailSizes);

        this.autoExposureLockSupported = parameters.isAutoExposureLockSupported();
        this.autoWhiteBalanceLockSupported = parameters.isAutoWhiteBalanceLockSupported();
        this.smoothZoomSupported = parameters.isSmoothZoomSupported();
        this.videoSnapshotSupported = parameters.isVideoSnapshotSupported();
        this.videoStabilizationSupported = parameters.isVideoStabilizationSupported();
        this.zoomSupported = parameters.isZoomSupported();

        this.minExposureCompensation = parameters.getMinExposureCompensation();
        this.maxExposureCompensation = parameters.getMaxExposureCompensation();

        // maxNumFocusAreas and maxNumMeteringAreas gate CameraCaptureSession1.applyFocusArea; zero
        // skips setting that kind of area.
        this.maxNumDetectedFaces = parameters.getMaxNumDetectedFaces();
        this.maxNumFocusAreas = parameters.getMaxNumFocusAreas();
        this.maxNumMeteringAreas = parameters.getMaxNumMeteringAreas();

        // Same map construction as the CameraInfo constructor, now fed the parsed arrays.
        this.streamConfigurationMap = new StreamConfigurationMap1(
            previewSizes,
            previewFormats,
            pictureSizes,
            pictureFormats,
            videoSizes,
            previewFrameRates,
            previewFpsRanges
        );
    }

    /**
     * Tag 2 always yields 1, tag 3 yields facing, and any other tag yields 0.
     */
    @Override
    public int getInteger(int tag) {
        switch (tag) {
            case 2:
                return 1;
            case 3:
                return this.facing;
            default:
                return 0;
        }
    }

    /**
     * Only tag 5 returns a value, the stream configuration map, cast without a check to whatever T
     * the caller expects; other tags return null.
     */
    @Override
    public <T> T getObject(int tag) {
        switch (tag) {
            case 5:
                return (T) streamConfigurationMap;
        }
        return null;
    }

    /**
     * Any other tag returns false. After the CameraInfo constructor, flashModes is empty, so tag 1
     * is false too.
     */
    @Override
    public boolean getBoolean(int tag) {
        switch (tag) {
            case 1:
                // whether any of these flash modes is supported
                return ArrayUtil.containsAny(flashModes, 2, 3, 4, 5);
        }
        return false;
    }

    /**
     * True exactly for snapshots made by the CameraInfo constructor.
     */
    public boolean hasNoParameters() {
        return null == flattenedParameters;
    }
}
