/*
 * Static helpers that map arrays element by element into arrays the caller supplies, and flatten a
 * set of Integers into a primitive int array.
 */
package com.taobao.tixel.util;

import android.support.annotation.NonNull;

import com.taobao.tixel.api.function.Function;
import com.taobao.tixel.function.IntObjectFunction;

import java.util.Set;

public class ArraySupport {
  /**
   * Only indices below input.length are written. output must be at least that long, and any extra
   * slots are left as they were.
   */
  public static <U, R> void mapInts(@NonNull int[] input, @NonNull R[] output, @NonNull IntObjectFunction<U, R> fn, U context) {
    for (int i = 0; i < input.length; ++i) {
      output[i] = fn.apply(input[i], context);
    }
  }

  public static <T, R> void mapArray(@NonNull T[] input, @NonNull R[] output, @NonNull Function<T, R> fn) {
    for (int i = 0; i < input.length; ++i) {
      output[i] = fn.apply(input[i]);
    }
  }

  @NonNull
  public static int[] toIntArray(@NonNull Set<Integer> input) {
    // The order follows the set's iterator. A null element throws NullPointerException when it is
    // unboxed.
    final int[] output = new int[input.size()];
    int i = 0;
    for (int id : input) {
      output[i++] = id;
    }
    return output;
  }
}
