/*
 * Picks a picture size from the supported sizes, each read as [width, height]. It takes the
 * smallest-area size at least as large as the configured width and height, or the largest-area
 * size when none fits. The format is always JPEG.
 */
package com.taobao.tixel.api.android.camera;

import android.graphics.ImageFormat;

@Deprecated
public class DefaultPictureStrategy extends PictureStrategy {

    private final int width;

    private final int height;

    public DefaultPictureStrategy(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Returns null when no size meets both minimums or source is empty; on equal area the first
     * size found is kept.
     */
    private int[] findSmallestFit(int[][] source, int minWidth, int minHeight) {
        int[] candidate = null;
        for (int[] size : source) {
            if (size[0] < minWidth) {
                continue;
            }
            if (size[1] < minHeight) {
                continue;
            }
            if (null == candidate) {
                candidate = size;
            } else {
                int cw = candidate[0];
                int ch = candidate[1];
                if (size[0] * size[1] < cw * ch) {
                    candidate = size;
                }
            }
        }
        return candidate;
    }

    /**
     * Strict less-than keeps the first size of maximal area, and null comes back for an empty
     * array.
     */
    private int[] findLargest(int[][] source) {
        int[] candidate = null;
        int area = 0;

        for (int[] size : source) {
            int a = size[0] * size[1];
            if (area < a) {
                candidate = size;
                area = a;
            }
        }

        return candidate;
    }

    @Override
    public int[] selectPictureSize(int[][] scaseConfigs, int[] activePictureSize, int rotation) {

        int pictureWidth;
        int pictureHeight;

        // For 90 and 270 the target is swapped: with width 1080, height 1920 and rotation 90,
        // sizes must reach 1920x1080.
        switch (rotation) {
            case 90:
            case 270:
                pictureWidth = height;
                pictureHeight = width;
                break;

            case 0:
            case 180:
            default:
                pictureWidth = width;
                pictureHeight = height;
                break;
        }

        int[] candidate = findSmallestFit(scaseConfigs, pictureWidth, pictureHeight);
        if (null != candidate) {
            return candidate;
        }
        return findLargest(scaseConfigs);
    }

    @Override
    public int getFormat(int[] activePictureSize, int activeFormat) {
        // final JPEG
        return ImageFormat.JPEG;
    }
}
