package com.taobao.taopai.business.image.edit.fragment;

import io.reactivex.functions.Function;

/**
 * Stateless, with one shared INSTANCE. The input must be an Object[], or the cast throws.
 */
final class MultipleEditTaskResultsCombiner implements Function {
  static final Function INSTANCE = new MultipleEditTaskResultsCombiner();

  private MultipleEditTaskResultsCombiner() {}

  @Override
  public Object apply(Object obj) throws Exception {
    return ImageMultipleEditFragment.toTaskResults((Object[]) obj);
  }
}
