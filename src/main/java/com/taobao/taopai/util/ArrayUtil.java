/*
 * Linear searches over int arrays: whether one value or any of several is present, and where an
 * int[] row sits by content.
 */
package com.taobao.taopai.util;

import java.util.Arrays;

public class ArrayUtil {

    public static boolean contains(int[] array, int value) {
        // A null array holds nothing, so containsAny also answers false for it.
        if (null == array) {
            return false;
        }
        for (int v : array) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsAny(int[] array, int... values) {
        for (int value : values) {
            if (contains(array, value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Arrays are compared by content.
     *
     * @return the index of the first equal element, or -1
     */
    public static int indexOf(int[][] array, int[] value) {
        // array must not be null; Arrays.equals lets a null value match only a null row.
        for (int i = 0; i < array.length; i++) {
            if (Arrays.equals(array[i], value)) {
                return i;
            }
        }
        return -1;
    }
}
