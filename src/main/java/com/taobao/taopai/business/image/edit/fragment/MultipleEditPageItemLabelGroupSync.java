/*
 * Lets PageItem.syncLabelGroupOnPost be passed wherever a Runnable is taken, bound to one PageItem
 * at construction.
 */
package com.taobao.taopai.business.image.edit.fragment;

/**
 * Calls the PageItem's syncLabelGroupOnPost when run.
 */
final class MultipleEditPageItemLabelGroupSync implements Runnable {
  private final ImageMultipleEditFragment.PageItem pageItem;

  MultipleEditPageItemLabelGroupSync(ImageMultipleEditFragment.PageItem pageItem) {
    this.pageItem = pageItem;
  }

  @Override
  public void run() {
    this.pageItem.syncLabelGroupOnPost();
  }
}
