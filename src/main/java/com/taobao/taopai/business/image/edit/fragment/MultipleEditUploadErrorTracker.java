package com.taobao.taopai.business.image.edit.fragment;

import io.reactivex.functions.Consumer;

/**
 * Carries one String into the static error handler together with each Throwable.
 */
final /* synthetic */ class MultipleEditUploadErrorTracker implements Consumer {
  private final String arg$1;

  MultipleEditUploadErrorTracker(String arg$1) {
    this.arg$1 = arg$1;
  }

  @Override
  public void accept(Object obj) throws Exception {
    ImageMultipleEditFragment.trackUploadFailed(this.arg$1, (Throwable) obj);
  }
}
