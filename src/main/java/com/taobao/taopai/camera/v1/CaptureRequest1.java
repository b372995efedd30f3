/*
 * Holds a final-field snapshot of legacy camera settings, built through a mutable Builder. The
 * Builder is seeded from a CameraCharacteristics1, and callers adjust it with chainable setters.
 * build then copies each builder field into the public final fields of a new CaptureRequest1.
 * Array fields are stored by reference, so request and builder share the same int arrays, while
 * extras is snapshotted into a fresh array.
 */
package com.taobao.taopai.camera.v1;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Objects;

public class CaptureRequest1
{
    public static class Builder
    {
        /**
         * Fields are package-private, so code in this package can read or set them directly; those
         * without a setter here, such as the two lock flags and whiteBalance, otherwise stay false
         * or zero.
         */
        boolean autoExposureLock;
        boolean autoWhiteBalanceLock;
        int previewWidth;
        int[] fpsRange;
        int maxFrameRate;
        int pictureFormat;
        int jpegQuality;
        int jpegThumbnailQuality;
        /// see getZoom
        int zoom;
        boolean smoothZoom;
        @NonNull
        /// see getPreviewSize
        int[] previewSize;
        @NonNull
        int[] previewSizes;
        @NonNull
        int[] pictureSize;

        /// see getExposureCompensation
        int exposureCompensation;
        /// see getFocusMode
        int focusMode;

        int previewFormat;
        int antibanding;

        int whiteBalance;
        int colorEffect;
        int sceneMode;
        int flashMode;
        int recordingHint;
        int rotation;
        boolean videoStabilization;
        /**
         * Kept in insertion order and free of duplicates by addExtra; build copies it, so the list
         * itself never leaves the builder.
         */
        final ArrayList<Object> extras = new ArrayList<>();

        /**
         * The array fields take the characteristics' own arrays rather than copies, so changing
         * their elements in place also changes the characteristics.
         */
        public Builder(CameraCharacteristics1 characteristics)
        {
            this.previewSize = characteristics.previewSize;
            this.fpsRange = characteristics.previewFpsRange;
            this.setMaxFrameRate(characteristics.previewFormat);
            this.previewWidth = characteristics.previewFrameRate;
            this.pictureSize = characteristics.pictureSize;
            this.pictureFormat = characteristics.pictureFormat;
            this.jpegQuality = characteristics.jpegQuality;
            this.jpegThumbnailQuality = characteristics.jpegThumbnailQuality;
            this.previewSizes = characteristics.jpegThumbnailSize;

            this.exposureCompensation = characteristics.focusMode;

            // These modes start at 0 whatever the characteristics hold; focusMode can be changed
            // with setFocusMode, the others only by direct field access within the package.
            this.focusMode = 0;
            this.antibanding = 0;
            this.colorEffect = 0;
            this.sceneMode = 0;
            this.flashMode = 0;
        }

        /**
         * Each call makes a new request, so one builder can produce several; later setter calls do
         * not affect requests already built, except through shared arrays.
         */
        public CaptureRequest1 build() {
            return new CaptureRequest1(this);
        }

        /**
         * ArrayList.contains compares with equals, so adding an equal extra twice keeps a single
         * entry.
         */
        public Builder addExtra(Object extra) {
            if (!this.extras.contains(extra)) {
                this.extras.add(extra);
            }

            return this;
        }

        /**
         * Removes the first equal entry; removing an absent extra does nothing.
         */
        public Builder removeExtra(Object extra) {
            this.extras.remove(extra);

            return this;
        }

        /**
         * Rejects null with NullPointerException to keep the field's non-null rule; the array is
         * kept as given, not copied.
         */
        public Builder setPreviewSize(@NonNull int[] value) {
            Objects.requireNonNull(value);
            this.previewSize = value;
            return this;
        }

        /**
         * Null is ignored, leaving the previous range in place, initially the characteristics'
         * previewFpsRange.
         */
        public Builder setFpsRange(final int[] fpsRange) {
            if (null != fpsRange) {
                this.fpsRange = fpsRange;
            }

            return this;
        }

        public Builder setMaxFrameRate(int maxFrameRate) {
            this.maxFrameRate = maxFrameRate;
            return this;
        }

        public Builder setPreviewWidth(int width) {
            previewWidth = width;
            return this;
        }

        public Builder setPictureSize(int[] value) {
            this.pictureSize = value;
            return this;
        }

        public Builder setPictureFormat(int value) {
            pictureFormat = value;
            return this;
        }

        public Builder setJpegQuality(int value) {
            jpegQuality = value;
            return this;
        }

        public Builder setJpegThumbnailQuality(int value) {
            jpegThumbnailQuality = value;
            return this;
        }

        /**
         * Same null rule as setPreviewSize.
         */
        public Builder setPreviewSizes(@NonNull int[] previewSizes) {
            Objects.requireNonNull(previewSizes);
            this.previewSizes = previewSizes;
            return this;
        }

        public Builder setPreviewFormat(int previewFormat) {
            this.previewFormat = previewFormat;
            return this;
        }

        public Builder setRecordingHint(int value) {
            this.recordingHint = value;
            return this;
        }

        public Builder setVideoStabilization(boolean videoStabilization) {
            this.videoStabilization = videoStabilization;
            return this;
        }

        public Builder setSmoothZoom(boolean smoothZoom) {
            this.smoothZoom = smoothZoom;
            return this;
        }

        public Builder setZoom(int zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder setExposureCompensation(int value) {
            this.exposureCompensation = value;
            return this;
        }

        public Builder setFocusMode(int focusMode) {
            this.focusMode = focusMode;
            return this;
        }

        public Builder setRotation(int value) {
            this.rotation = value;
            return this;
        }

        public int[] getPictureSize() {
            return pictureSize;
        }

        public int getExposureCompensation() {
            return this.exposureCompensation;
        }

        public int getFocusMode() {
            return this.focusMode;
        }

        public int getZoom() {
            return zoom;
        }

        @NonNull
        public int[] getPreviewSize() {
            return previewSize;
        }

        public boolean isVideoStabilization() {
            return videoStabilization;
        }
    }

    /**
     * Primitive values are fixed at this point, but the int arrays are the builder's own
     * instances.
     */
    protected CaptureRequest1(Builder builder) {
        this.previewWidth = builder.previewWidth;
        this.fpsRange = builder.fpsRange;
        this.maxFrameRate = builder.maxFrameRate;
        this.previewSize = builder.previewSize;
        this.pictureFormat = builder.pictureFormat;
        this.pictureSize = builder.pictureSize;
        this.jpegQuality = builder.jpegQuality;
        this.jpegThumbnailQuality = builder.jpegThumbnailQuality;
        this.previewSizes = builder.previewSizes;
        this.recordingHint = builder.recordingHint;
        this.previewFormat = builder.previewFormat;
        this.videoStabilization = builder.videoStabilization;
        this.zoom = builder.zoom;
        this.colorEffect = builder.colorEffect;
        this.autoExposureLock = builder.autoExposureLock;
        this.autoWhiteBalanceLock = builder.autoWhiteBalanceLock;
        this.sceneMode = builder.sceneMode;
        this.flashMode = builder.flashMode;
        this.focusMode = builder.focusMode;
        this.exposureCompensation = builder.exposureCompensation;
        this.rotation = builder.rotation;
        this.antibanding = builder.antibanding;
        this.whiteBalance = builder.whiteBalance;
        this.smoothZoom = builder.smoothZoom;

        // toArray allocates a new array, so extras added to or removed from the builder afterwards
        // do not reach this request.
        this.extras = builder.extras.toArray();
    }

    public final int previewWidth;
    public final boolean autoExposureLock;
    public final boolean autoWhiteBalanceLock;
    public final int[] fpsRange;
    public final int maxFrameRate;
    public final int pictureFormat;
    public final int jpegQuality;
    public final int jpegThumbnailQuality;
    /// see getZoom
    public final int zoom;
    public final boolean smoothZoom;
    @NonNull
    /// see getPreviewSize
    public final int[] previewSize;
    @NonNull
    public final int[] previewSizes;
    @NonNull
    public final int[] pictureSize;

    public final int exposureCompensation;
    /// see getFocusMode
    public final int focusMode;

    public final int previewFormat;
    public final int antibanding;

    public final int whiteBalance;
    public final int colorEffect;
    public final int sceneMode;
    public final int flashMode;
    public final int recordingHint;
    public final int rotation;
    public final boolean videoStabilization;
    public final Object[] extras;
}
