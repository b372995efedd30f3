/*
 * Picks a size from a list of [width, height] pairs, either the largest one or the one whose area
 * is closest to a target. Both prefer entries whose width-to-height ratio matches a requested
 * aspect ratio. Each public pick searches with the ratio filter first and, when nothing matches,
 * repeats the search with the ratio ignored; an empty list gives null.
 */
package com.taobao.taopai.business.util;

import android.support.annotation.Nullable;

public class SizeUtils {

    public static boolean isRatioMatch(final int[] size, float ratio) {
        // Accepts a relative error under 0.5%. For example, 1920x1080 against 16/9 gives 0 and
        // matches, while 1280x800 gives 1.6 against 1.778, about 10% off, and does not.
        return Math.abs(size[0] / (float) size[1] - ratio) / ratio < 0.005f;
    }

    @Nullable
    private static int[] getLargestSize(int[][] sizes) {
        return findLargestMatching(sizes, 0);
    }

    @Nullable
    public static int[] pickSizeByRatio(int[][] sizes, float aspectRatio) {
        int[] result = findLargestMatching(sizes, aspectRatio);
        if (result == null) {
            result = getLargestSize(sizes);
        }
        return result;
    }

    @Nullable
    private static int[] getClosestSize(final int[][] sizes, final int[] targetSize) {
        return findClosestMatching(sizes, targetSize, 0);
    }

    @Nullable
    public static int[] pickClosestSize(final int[][] sizes, final int[] targetSize, float aspectRatio) {
        int[] result = findClosestMatching(sizes, targetSize, aspectRatio);
        if (result == null) {
            result = getClosestSize(sizes, targetSize);
        }
        return result;
    }

    /**
     * @param aspectRatio aspectRatio <= 0 表示忽略aspectRatio这个限制
     */
    @Nullable
    private static int[] findLargestMatching(final int[][] sizes, float aspectRatio) {
        int[] result = null;
        for (final int[] size : sizes) {
            if (aspectRatio <= 0 || isRatioMatch(size, aspectRatio)) {
                // Strict greater-than keeps the first of several sizes with equal area.
                if (result == null || size[0] * size[1] > result[0] * result[1]) {
                    result = size;
                }
            }
        }

        return result;
    }

    /**
     * @param aspectRatio aspectRatio <= 0 表示忽略aspectRatio这个限制
     */
    @Nullable
    private static int[] findClosestMatching(final int[][] sizes, final int[] targetSize, float aspectRatio) {
        int[] result = null;
        float resultError = 0;
        final int targetArea = targetSize[0] * targetSize[1];
        for (final int[] size : sizes) {
            if (aspectRatio <= 0 || isRatioMatch(size, aspectRatio)) {
                // The score is the smaller area over the larger, so 1 means an exact area match.
                // With a target of 1280x720 (921600), 1920x1080 scores 921600/2073600 ≈ 0.44 and
                // 960x540 scores 518400/921600 ≈ 0.56, so the smaller size wins.
                float error = (float) (size[0] * size[1]) / (float) targetArea;
                if (size[0] * size[1] > targetArea) {
                    error = (float) targetArea / (float) (size[0] * size[1]);
                }

                // resultError starts at 0, so any positive score replaces a null result; ties keep
                // the earlier size.
                if (error > resultError) {
                    result = size;
                    resultError = error;
                }
            }
        }

        return result;
    }

}
