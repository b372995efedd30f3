/*
 * Static helpers that search a collection or list with a Predicate, remove matches from it, and
 * index a list from its end.
 */
package com.taobao.tixel.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taobao.tixel.api.function.Predicate;

import java.util.Collection;
import java.util.List;

public class CollectionSupport {
  @Nullable
  public static <E> E findFirst(@NonNull Collection<E> collection, @NonNull Predicate<? super E> predicate) {
    for (E candidate : collection) {
      if (predicate.test(candidate)) {
        return candidate;
      }
    }

    return null;
  }

  @Nullable
  public static <E> E removeFirstMatch(@NonNull Collection<E> collection, @NonNull Predicate<? super E> predicate) {
    for (E candidate : collection) {
      if (predicate.test(candidate)) {
        collection.remove(candidate);
        return candidate;
      }
    }

    return null;
  }

  /**
   * The index advances only when an element is kept, so elements that shift down are still tested.
   * For example, in [a, b] with both matching, a is removed at 0, then b, now at 0, is removed
   * too.
   */
  public static <E> void removeMatching(@NonNull List<E> list, @NonNull Predicate<? super E> predicate) {
    int i = 0;
    while (i < list.size()) {
      final E candidate = list.get(i);
      if (predicate.test(candidate)) {
        list.remove(i);
      } else {
        ++i;
      }
    }
  }

  /**
   * Index 0 is the last element: size 5 with index 1 reads get(3). An index outside the list
   * throws.
   */
  public static <E> E getFromEnd(List<E> list, int index) {
    return list.get(list.size() - index - 1);
  }

  public static <E> E getLast(List<E> list) {
    return getFromEnd(list, 0);
  }
}
