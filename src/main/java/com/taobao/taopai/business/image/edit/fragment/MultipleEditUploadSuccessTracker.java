package com.taobao.taopai.business.image.edit.fragment;

import com.uploader.export.ITaskResult;

import io.reactivex.functions.Consumer;

/**
 * Carries one String into the static handler together with each ITaskResult.
 */
final /* synthetic */ class MultipleEditUploadSuccessTracker implements Consumer {
  private final String arg$1;

  MultipleEditUploadSuccessTracker(String arg$1) {
    this.arg$1 = arg$1;
  }

  @Override
  public void accept(Object obj) throws Exception {
    ImageMultipleEditFragment.trackUploadSucceeded(this.arg$1, (ITaskResult) obj);
  }
}
