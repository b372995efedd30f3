package com.taobao.taopai.camera;

import android.graphics.Matrix;

import com.taobao.taopai.util.ArrayUtil;
import com.taobao.tixel.graphics.OrientationSupport;

import java.util.Arrays;
import java.util.Comparator;

public class CameraUtil {

    // [0] = mincap
    // [1] = maxcap
    public static int measureRangeDistance(int target, int[] range)
    {
        // Scores a [min, max] range against the target, and higher scores are preferred. With
        // target 30000: [15000, 30000] scores 26250, [30000, 30000] scores 22500, and [15000,
        // 60000] scores 11250.
        int mincap = range[0];
        int maxcap = range[1];

        if (maxcap >= target) {
            return (-  mincap - 2 * maxcap + 6 * target) / 4;
        }
        else {
            // In this branch max is below the target, so the score is negative. For example,
            // [15000, 24000] at 30000 gives -12750.
            return (3 * mincap + maxcap - 4 * target) / 4;
        }
    }

    // [0] = mincap
    // [1] = maxcap
    public static int measureRangeOffset(int target, int[] range)
    {
        int mincap = range[0];
        int maxcap = range[1];

        if (maxcap >= target) {
            // This has the same shape as measureRangeDistance, but min is weighted +1 and max -3.
            // [15000, 30000] at target 30000 still gives 26250.
            return (mincap - 3 * maxcap + 6 * target) / 4;
        }
        else {
            return (3 * mincap + maxcap - 4 * target) / 4;
        }
    }

    /*
     * Select a frame rate range for the preview: the range with the largest
     * measureRangeDistance to desiredFps comes first.
     */
    public static int[] selectPreferredRange(final int desiredFps, int[][] fpsRanges)
    {
        // bump the fps
        final int targetFps = desiredFps * 1000;

        // Ranges are compared in fps times 1000, so 30 becomes 30000. Cloning keeps the caller's
        // outer array order, but the returned element is still one of the caller's inner arrays.
        fpsRanges = fpsRanges.clone();

        Arrays.sort(fpsRanges, new Comparator<int[]>() {

            @Override
            public int compare(int[] lhs, int[] rhs) {
                int dl = measureRangeDistance(targetFps, lhs);
                int dr = measureRangeDistance(targetFps, rhs);

                // Negated so the highest score sorts first.
                return - (dl - dr);
            }
        });

        // An empty fpsRanges throws here.
        return fpsRanges[0];
    }

    /**
     * Rotates a transform matrix by the preview rotation around the center
     * of the display, mirroring it first for facing 0.
     *
     * @param matrix a transform matrix where the input image in pixel units
     * @param displayWidth in pixel units
     * @param displayHeight in pixel units
     */
    public static void applyPreviewTransform(
        Matrix matrix,
        int displayWidth,
        int displayHeight,
        int displayOrientation,
        int facing,
        int calibratedOrientation)
    {
        float cx = displayWidth / 2f;
        float cy = displayHeight / 2f;

        int rotation = getPreviewRotation(displayOrientation, facing, calibratedOrientation);

        // origin to center of image
        matrix.postTranslate(-cx, -cy);
        // The mirror is applied around the center before rotating, so it flips the unrotated
        // image.
        if (0 == facing) {
            matrix.postScale(-1, 1);
        }
        // perform rotation
        matrix.postRotate(rotation);
        // center to origin
        switch (rotation) {
            case 90:
            case 270:
                // A 90 or 270 turn swaps width and height, so the shift back uses (cy, cx).
                matrix.postTranslate(cy, cx);
                break;

            default:
                matrix.postTranslate(cx, cy);
        }
    }

    /**
     * the inverse of applyPreviewTransform
     */
    public static void applyInversePreviewTransform(
        Matrix matrix,
        int displayWidth,
        int displayHeight,
        int displayOrientation,
        int facing,
        int calibratedOrientation)
    {
        float cx = displayWidth / 2f;
        float cy = displayHeight / 2f;

        int rotation = getPreviewRotation(displayOrientation, facing, calibratedOrientation);

        // origin to center of image
        switch (rotation) {
            case 90:
            case 270:
                // This runs the forward steps in reverse order, so the swapped offset here must
                // match the forward shift. The mirror below is its own inverse.
                matrix.postTranslate(-cy, -cx);
                break;

            default:
                matrix.postTranslate(-cx, -cy);
        }

        matrix.postRotate(-rotation);

        if (0 == facing) {
            matrix.postScale(-1, 1);
        }

        // center to origin
        matrix.postTranslate(cx, cy);
    }

    public static int pickSupportedValue(int[] collection, int ... preferred)
    {
        for (int d : preferred) {
            if (ArrayUtil.contains(collection, d)) {
                return d;
            }
        }

        // If no preferred value is supported, the last one is returned anyway. An empty preferred
        // list throws.
        return preferred[preferred.length - 1];
    }

    public static boolean isDifferent(int[] lhs, int[] rhs)
    {
        return !Arrays.equals(lhs, rhs);
    }

    /**
     * The display orientation for the given facing and display rotation.
     */
    public static int getDisplayOrientation(int facing, int displayRotation)
    {
        int mode = 0 == facing ? 2 : 1;

        return OrientationSupport.rotate(mode, displayRotation);
    }

    /**
     * the remaining angle to reach the prefer orientation.
     */
    public static int getAngleDifference(int targetOrientation, int currentOrientation)
    {
        // Adding 360 keeps the result nonnegative for inputs in [0, 360). For example, target 90
        // and current 270 give 180.
        return (360 + targetOrientation - currentOrientation) % 360;
    }

    /**
     * rotation: 0,90,180,270.
     */
    public static int getPreviewRotation(int displayOrientation, int facing, int calibratedOrientation)
    {
        int rotation;

        switch (facing) {
            case 0:
                // Starting at 720 leaves room to subtract two angles below 360. For example,
                // display 90 and calibrated 90 give 180.
                rotation = (720 - displayOrientation - calibratedOrientation) % 360;
                break;
            default:
                // For example, display 90 and calibrated 270 give 180.
                rotation = (360 + displayOrientation - calibratedOrientation) % 360;
                break;
        }

        return rotation;
    }

}
