/*
 * Stateless error consumer shared through INSTANCE. Each failure goes to ignorePasterLoadError,
 * whose body is empty, so no sticker is added.
 */
package com.taobao.taopai.business.image.edit.fragment;

import io.reactivex.functions.Consumer;

final class MultipleEditPasterClickErrorConsumer implements Consumer {
  static final Consumer INSTANCE = new MultipleEditPasterClickErrorConsumer();

  private MultipleEditPasterClickErrorConsumer() {}

  @Override
  public void accept(Object obj) throws Exception {
    MultipleEditPasterClickListener.ignorePasterLoadError((Throwable) obj);
  }
}
