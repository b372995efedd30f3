/*
 * Error consumer for a single upload. It reports each failure, with the file path captured at
 * construction, to trackUploadFailed.
 */
package com.taobao.taopai.business.image.edit.fragment;

import io.reactivex.functions.Consumer;

final class MultipleEditUploadErrorTracker implements Consumer {
  private final String path;

  MultipleEditUploadErrorTracker(String path) {
    this.path = path;
  }

  @Override
  public void accept(Object obj) throws Exception {
    ImageMultipleEditFragment.trackUploadFailed(this.path, (Throwable) obj);
  }
}
