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
}
