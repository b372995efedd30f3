package com.taobao.taopai.business.image.edit.fragment;

import com.uploader.export.ITaskResult;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Hands the captured List and each ITaskResult[] to the fragment's instance handler. obj must be
 * that array type.
 */
final /* synthetic */ class MultipleEditUploadsFinishedConsumer implements Consumer {
  private final ImageMultipleEditFragment arg$1;
  private final List arg$2;

  MultipleEditUploadsFinishedConsumer(ImageMultipleEditFragment arg$1, List arg$2) {
    this.arg$1 = arg$1;
    this.arg$2 = arg$2;
  }

  @Override
  public void accept(Object obj) throws Exception {
    this.arg$1.onUploadsFinished(this.arg$2, (ITaskResult[]) obj);
  }
}
