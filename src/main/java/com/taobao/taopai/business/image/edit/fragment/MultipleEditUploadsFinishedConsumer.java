/*
 * Final consumer once all uploads finish. It casts the combined item to ITaskResult[], which
 * throws for any other type, and passes it with the image list captured at construction to
 * onUploadsFinished.
 */
package com.taobao.taopai.business.image.edit.fragment;

import com.uploader.export.ITaskResult;

import io.reactivex.functions.Consumer;

import java.util.List;

final class MultipleEditUploadsFinishedConsumer implements Consumer {
  private final ImageMultipleEditFragment fragment;
  private final List images;

  MultipleEditUploadsFinishedConsumer(ImageMultipleEditFragment fragment, List images) {
    this.fragment = fragment;
    this.images = images;
  }

  @Override
  public void accept(Object obj) throws Exception {
    this.fragment.onUploadsFinished(this.images, (ITaskResult[]) obj);
  }
}
