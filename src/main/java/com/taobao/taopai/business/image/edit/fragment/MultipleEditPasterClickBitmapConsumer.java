package com.taobao.taopai.business.image.edit.fragment;

import android.graphics.drawable.BitmapDrawable;

import com.taobao.taopai.business.image.edit.entities.Paster;

import io.reactivex.functions.Consumer;

/**
 * Bound to the click listener and the clicked paster. Once the image arrives, addPasterSticker
 * places it.
 */
final /* synthetic */ class MultipleEditPasterClickBitmapConsumer implements Consumer {
  private final MultipleEditPasterClickListener arg$1;
  private final Paster arg$2;

  MultipleEditPasterClickBitmapConsumer(MultipleEditPasterClickListener arg$1, Paster arg$2) {
    this.arg$1 = arg$1;
    this.arg$2 = arg$2;
  }

  @Override
  public void accept(Object obj) throws Exception {
    this.arg$1.addPasterSticker(this.arg$2, (BitmapDrawable) obj);
  }
}
