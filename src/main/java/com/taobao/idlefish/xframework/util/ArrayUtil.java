/*
 * Null-tolerant helpers for arrays and collections: linear searches that return -1 (the value of
 * INDEX_NOT_FOUND), emptiness checks, bounds-checked element access, clamped sub-array copies, and
 * conversion to a growable ArrayList or a HashSet. Each method checks null input itself and
 * returns -1, null, zero or an empty container instead of throwing. The two-argument search
 * methods call the matching start-index method with start 0.
 */
package com.taobao.idlefish.xframework.util;

import android.support.annotation.Nullable;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class ArrayUtil {
    public static final int INDEX_NOT_FOUND = -1;
    public static int indexOf3(long[] array, long valueToFind) {
        return indexOf2(array, valueToFind, 0);
    }
    /**
     * Scans from startIndex to the end, comparing primitives with ==. A negative start is raised
     * to 0, and a start at or past the length skips the loop. A null array and a missing value
     * both give -1.
     */
    public static int indexOf2(long[] array, long valueToFind, int startIndex) {
        if (array == null) {
            return -1;
        }
        if (startIndex < 0) {
            startIndex = 0;
        }
        for (int i = startIndex; i < array.length; i++) {
            if (valueToFind == array[i]) {
                return i;
            }
        }
        return -1;
    }
    
    public static int indexOf(final Object[] array, final Object objectToFind) {
        return indexOf4(array, objectToFind, 0);
    }
    /**
     * Null objectToFind matches the first null slot. Otherwise the array's runtime component type
     * must accept the object: an Integer searched in a String[] returns -1 without scanning.
     * Matches use objectToFind.equals, so the argument's equals decides.
     */
    public static int indexOf4(final Object[] array, final Object objectToFind, int startIndex) {
        if (array == null) {
            return -1;
        }
        if (startIndex < 0) {
            startIndex = 0;
        }
        if (objectToFind == null) {
            for (int i = startIndex; i < array.length; i++) {
                if (array[i] == null) {
                    return i;
                }
            }
        } else if (array.getClass().getComponentType().isInstance(objectToFind)) {
            for (int i = startIndex; i < array.length; i++) {
                if (objectToFind.equals(array[i])) {
                    return i;
                }
            }
        }
        return -1;
    }
    
    public static boolean isEmpty(final Object[] array) {
        return array == null || array.length == 0;
    }
    public static <T> boolean isEmpty(final Collection<T> array) {
        return array == null || array.isEmpty();
    }
    public static boolean isNotEmpty(final Object[] array) {
        return !isEmpty(array);
    }
    
    /**
     * Clamps the range instead of throwing: a start below 0 becomes 0 and an end past the length
     * becomes the length. For length 5, start 3 and end 10, the copy holds elements 3 and 4. An
     * empty or inverted range, such as start 7 and end 10 on length 5, returns a new zero-length
     * array of the same component type. That keeps the result castable to T[].
     */
    public static <T> T[] subArray(final T[] array, int startIndexInclusive, int endIndexExclusive) {
        if (array == null) {
            return null;
        }
        if (startIndexInclusive < 0) {
            startIndexInclusive = 0;
        }
        if (endIndexExclusive > array.length) {
            endIndexExclusive = array.length;
        }
        final int newSize = endIndexExclusive - startIndexInclusive;
        final Class<?> type = array.getClass().getComponentType();
        if (newSize <= 0) {
            return (T[]) Array.newInstance(type, 0);
        }
        final T[] subarray = (T[]) Array.newInstance(type, newSize);
        System.arraycopy(array, startIndexInclusive, subarray, 0, newSize);
        return subarray;
    }
    
    public static int getLength(final Object[] array) {
        return isEmpty(array) ? 0 : array.length;
    }
    /**
     * Returns null both for an index outside the array and for a null element stored at a valid
     * index, so the caller can't tell the two apart.
     */
    public static <T> T getOrNull(final T[] array, final int index) {
        if (isEmpty(array) || index < 0 || index >= array.length) {
            return null;
        }
        return array[index];
    }
    public static <T> T first(final T[] array) {
        if (isEmpty(array)) {
            return null;
        }
        return array[0];
    }
    public static <T> T last(final T[] array) {
        if (isEmpty(array)) {
            return null;
        }
        return array[array.length - 1];
    }
    /**
     * Copies through Arrays.asList into a new ArrayList so the result can grow and shrink. A null
     * varargs array gives an empty list.
     */
    public static <T> ArrayList<T> asArrayList(final T... array) {
        if(array == null){ return new ArrayList<T>();}
        return new ArrayList<T>(Arrays.asList(array));
    }
    /**
     * Duplicates collapse and iteration follows HashSet order, not array order. Repeated null
     * elements become a single null entry.
     */
    public static <T> Set<T> toSet(@Nullable T... from) {
        Set<T> to = new HashSet<>();
        if (from != null) {
            for (T ele : from) {
                to.add(ele);
            }
        }
        return to;
    }
    public static final String[] EMPTY_STRING_ARRAY = {};
}
