package com.taobao.taopai.util;

public class MathUtil {

    /**
     * Integer division rounded to the nearest whole number, e.g. 1500 / 1000 gives 2.
     */
    public static int divide(int dividend, int divisor) {
        return Math.round((float) dividend / divisor);
    }

    /**
     * value rounded down to a multiple of alignment (an encoder's block size), e.g. 1082 to 1080
     * for 4.
     */
    public static int align(int value, int alignment) {
        return value / alignment * alignment;
    }
}
