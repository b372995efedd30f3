package com.taobao.taopai.business.image.edit.fragment;

import io.reactivex.functions.Consumer;

/**
 * Stateless, with one shared $instance. Each Throwable goes to the static handler.
 */
final /* synthetic */ class ImageMultipleEditFragment$$Lambda$6 implements Consumer {
  static final Consumer $instance = new ImageMultipleEditFragment$$Lambda$6();

  private ImageMultipleEditFragment$$Lambda$6() {}

  @Override
  public void accept(Object obj) throws Exception {
    ImageMultipleEditFragment.lambda$syncUpload$114$ImageMultipleEditFragment((Throwable) obj);
  }
}
