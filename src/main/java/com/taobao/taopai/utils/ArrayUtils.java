/*
 * Checks by a linear scan whether an int array holds a value; a null array holds nothing.
 */
package com.taobao.taopai.utils;

public class ArrayUtils {

    public static boolean contains(int[] array, int value) {
        if (array == null) {
            return false;
        }
        for (int item : array) {
            if (item == value) {
                return true;
            }
        }
        return false;
    }
}
