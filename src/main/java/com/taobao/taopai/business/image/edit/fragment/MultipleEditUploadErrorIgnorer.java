package com.taobao.taopai.business.image.edit.fragment;

import io.reactivex.functions.Consumer;

/**
 * Stateless, with one shared INSTANCE. Each Throwable goes to the static handler.
 */
final class MultipleEditUploadErrorIgnorer implements Consumer {
  static final Consumer INSTANCE = new MultipleEditUploadErrorIgnorer();

  private MultipleEditUploadErrorIgnorer() {}

  @Override
  public void accept(Object obj) throws Exception {
    ImageMultipleEditFragment.ignoreUploadError((Throwable) obj);
  }
}
