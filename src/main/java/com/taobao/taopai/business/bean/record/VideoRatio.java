package com.taobao.taopai.business.bean.record;

/**
 * The aspect ratios a recording may take, by index; each index has one bit in a ratio bitmask.
 */
public class VideoRatio {

    public static final int RATIO_COUNT = 4;

    /**
     * The bit of the ratio at index, e.g. 2 gives 4; an unknown index gives 0.
     */
    public static int getRatioBitmask(int index) {
        if (index < 0 || index >= RATIO_COUNT) {
            return 0;
        }
        return 1 << index;
    }

    /** The ratio bits: 9:16, 1:1, 16:9, 3:4. */
    private static final int[] TYPES = {1, 2, 4, 8};
    private static final int[][] RATIOS = {{9, 16}, {1, 1}, {16, 9}, {3, 4}};
    private static final int[][] VIDEO_SIZES = {{720, 1280}, {720, 720}, {1280, 720}, {720, 960}};

    public static int[] getAllTypes() {
        return TYPES.clone();
    }

    public static int[] getRatios() {
        return getAllTypes();
    }

    /** {width, height} of the ratio with this bit, e.g. 8 gives {3, 4}; null for an unknown bit. */
    public static int[] getRatio(int type) {
        int i = indexOf(type);
        return i < 0 ? null : RATIOS[i].clone();
    }

    /** {width, height} in pixels of a video of the ratio with this bit; null for an unknown bit. */
    public static int[] getVideoSize(int type) {
        int i = indexOf(type);
        return i < 0 ? null : VIDEO_SIZES[i].clone();
    }

    private static int indexOf(int type) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i] == type) {
                return i;
            }
        }
        return -1;
    }
}
