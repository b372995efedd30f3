package com.taobao.taopai.business.image.edit.fragment;

import io.reactivex.functions.Consumer;

/**
 * Holds no state, so one shared INSTANCE serves every subscription. Each Throwable goes to the
 * static handler.
 */
final class MultipleEditPasterLoadErrorConsumer implements Consumer {
  static final Consumer INSTANCE = new MultipleEditPasterLoadErrorConsumer();

  private MultipleEditPasterLoadErrorConsumer() {}

  @Override
  public void accept(Object obj) throws Exception {
    ImageMultipleEditFragment.ignorePasterLoadError((Throwable) obj);
  }
}
