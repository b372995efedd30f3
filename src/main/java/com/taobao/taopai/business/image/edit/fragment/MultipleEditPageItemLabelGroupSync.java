package com.taobao.taopai.business.image.edit.fragment;

/**
 * Calls the PageItem's syncLabelGroupOnPost when run.
 */
final /* synthetic */ class MultipleEditPageItemLabelGroupSync implements Runnable {
  private final ImageMultipleEditFragment.PageItem arg$1;

  MultipleEditPageItemLabelGroupSync(ImageMultipleEditFragment.PageItem arg$1) {
    this.arg$1 = arg$1;
  }

  @Override
  public void run() {
    this.arg$1.syncLabelGroupOnPost();
  }
}
