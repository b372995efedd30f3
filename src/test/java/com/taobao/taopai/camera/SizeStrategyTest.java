/*
 * Unit tests for the size choices: DefaultVideoStrategy picking preview sizes,
 * DefaultPictureStrategy picking picture sizes under rotation, and CameraUtil picking a frame-rate
 * range. Each case is a fixed list of sizes or ranges with the expected pick.
 */
package com.taobao.taopai.camera;

import com.taobao.tixel.api.android.camera.DefaultPictureStrategy;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;

public class SizeStrategyTest {

    /**
     * The sizes are deliberately unsorted and mix 4:3 with 16:9, so any expected result cannot
     * come from list order alone.
     */
    private static final int[][] SIZES = {{640, 480}, {1920, 1080}, {1280, 720}, {1280, 960}, {960, 540}};

    @Test
    public void videoStrategyPrefersWidestSixteenByNineNotAboveTarget() {
        assertArrayEquals(new int[]{1280, 720}, new DefaultVideoStrategy(1280).getPreviewSize(SIZES));
        // With a target of 1000, the 16:9 sizes no wider than 1000 are 960x540 only (1920 and 1280
        // are too wide), so that one is picked.
        assertArrayEquals(new int[]{960, 540}, new DefaultVideoStrategy(1000).getPreviewSize(SIZES));
    }

    @Test
    public void videoStrategyChecksEverySizeOfTheSameWidth() {
        int[][] sizes = {{1440, 1080}, {1280, 960}, {1280, 720}};
        // 1440x1080 is 4:3, and 1280x960 comes first among the 1280-wide sizes. Only by looking
        // past it does the strategy reach the 16:9 size 1280x720.
        assertArrayEquals(new int[]{1280, 720}, new DefaultVideoStrategy(1440).getPreviewSize(sizes));
    }

    @Test
    public void videoStrategyFallsBackToClosestWidth() {
        int[][] sizes = {{640, 480}, {800, 600}, {320, 240}};
        // None of these sizes is 16:9, so the closest width to 780 wins: 800 is 20 away, 640 is
        // 140 away and 320 is 460 away.
        assertArrayEquals(new int[]{800, 600}, new DefaultVideoStrategy(780).getPreviewSize(sizes));
    }

    @Test
    public void pictureStrategySwapsSidesWhenRotatedAndFallsBackToLargest() {
        DefaultPictureStrategy strategy = new DefaultPictureStrategy(720, 1280);
        // At 90 degrees the requested 720x1280 is compared as 1280x720, and that size exists
        // exactly.
        assertArrayEquals(new int[]{1280, 720}, strategy.selectPictureSize(SIZES, null, 90));
        // At 0 degrees a height of at least 1280 is needed and no size has one, so the largest
        // size, 1920x1080, is returned.
        assertArrayEquals(new int[]{1920, 1080}, strategy.selectPictureSize(SIZES, null, 0));
        assertArrayEquals(new int[]{1920, 1080}, new DefaultPictureStrategy(4000, 3000).selectPictureSize(SIZES, null, 0));
    }

    @Test
    public void preferredFpsRangeReachesTheTarget() {
        int[][] ranges = {{15000, 15000}, {15000, 30000}, {30000, 30000}, {15000, 60000}};
        // Ranges are given as fps times 1000. With a target of 30, the expected pick is 15000 to
        // 30000, not the fixed 30000 range or the range that reaches up to 60000.
        assertArrayEquals(new int[]{15000, 30000}, CameraUtil.selectPreferredRange(30, ranges));
    }
}
