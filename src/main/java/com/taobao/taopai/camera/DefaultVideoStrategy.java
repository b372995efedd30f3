package com.taobao.taopai.camera;

import com.taobao.tixel.api.android.camera.VideoStrategy;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@Deprecated
public class DefaultVideoStrategy implements VideoStrategy {

    /**
     * This is never changed in this class, so ranges are always scored against 30000.
     */
    private int frameRate = 30;
    private final int targetWidth;

    private final float aspectRatio = 16f/9f;

    public DefaultVideoStrategy(int targetWidth)
    {
        this.targetWidth = targetWidth;
    }

    private static void sortByHeight(int[][] sizes)
    {
        Arrays.sort(sizes, new Comparator<int[]>() {
            @Override
            public int compare(int[] lhs, int[] rhs) {
                return lhs[1] - rhs[1];
            }
        });
    }

    private static void sortByWidthDescending(int[][] sizes)
    {
        Arrays.sort(sizes, new Comparator<int[]>() {
            public int compare(int[] lhs, int[] rhs) {
                return rhs[0] - lhs[0];
            }
        });
    }

    private int[] findClosestWidth(int[][] sizes)
    {
        List<int[]> list = Arrays.asList(sizes);

        // An empty array makes Collections.min throw. Width distance decides, and the earlier
        // height sort settles ties.
        int[] best = Collections.min(list, new Comparator<int[]>() {
            private int targetDistance(int[] p) {
                return Math.abs(targetWidth - p[0]);
            }

            @Override
            public int compare(int[] lhs, int[] rhs) {
                return targetDistance(lhs) - targetDistance(rhs);
            }
        });

        return best;
    }

    /**
     * This strategy walks the resolutions by descending width and returns the
     * first one with a width not above the target and an aspect ratio of 16:9.
     * If none is found, it will choose a resolution closest to the target width.
     *
     * @param resolutions
     * @return (width, height)
     */
    private int[] selectPreviewSize(int[][] resolutions)
    {
        // A copy is sorted so the caller's array keeps its order.
        resolutions = resolutions.clone();
        sortByWidthDescending(resolutions);

        // resolution candidates with AR of 16:9 (in order)

        int bestDiff = -1;

        for (int[] size : resolutions) {
            int width = size[0];
            int height = size[1];

            // Since widths descend, this admits every size with a width not above the target.
            // Only admitted sizes are tested for 16:9.
            if (width <= targetWidth && (0 == targetWidth - width || -1 == bestDiff || targetWidth - width >= bestDiff)) {
                bestDiff = targetWidth - width;

                // Exact float equality works for true 16:9 sizes, since 1280/720f and 16f/9f round
                // the same quotient.
                if (aspectRatio == width / (float) height) {
                    return size;
                }
            }
        }

        // no match in the aspect ratio, try a height sort and find the best match
        sortByHeight(resolutions);

        // Arrays.sort on objects is stable, so sizes of equal height keep their descending width
        // order.
        return findClosestWidth(resolutions);
    }

    /*
     * Select a frame rate range for the preview based on frameRate.
     */
    @Override
    public int[] getPreviewFrameRateRange(int[][] fpsRanges)
    {
        int desiredFps = frameRate;

        return CameraUtil.selectPreferredRange(desiredFps, fpsRanges);
    }

    @Override
    public int[] getPreviewSize(int[][] resolutionCollection)
    {
        int[] preview = selectPreviewSize(resolutionCollection);

        return preview;
    }
}
