/*
 * Success consumer for a single upload. It casts each item to ITaskResult and reports it, with the
 * path captured at construction, to trackUploadSucceeded.
 */
package com.taobao.taopai.business.image.edit.fragment;

import com.uploader.export.ITaskResult;

import io.reactivex.functions.Consumer;

final class MultipleEditUploadSuccessTracker implements Consumer {
  private final String path;

  MultipleEditUploadSuccessTracker(String path) {
    this.path = path;
  }

  @Override
  public void accept(Object obj) throws Exception {
    ImageMultipleEditFragment.trackUploadSucceeded(this.path, (ITaskResult) obj);
  }
}
