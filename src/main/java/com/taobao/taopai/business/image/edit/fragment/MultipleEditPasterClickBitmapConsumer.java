/*
 * Success consumer for the image loaded when a paster is tapped. It casts the item to
 * BitmapDrawable and hands it, with the paster captured at construction, to addPasterSticker.
 */
package com.taobao.taopai.business.image.edit.fragment;

import android.graphics.drawable.BitmapDrawable;

import com.taobao.taopai.business.image.edit.entities.Paster;

import io.reactivex.functions.Consumer;

final class MultipleEditPasterClickBitmapConsumer implements Consumer {
  private final MultipleEditPasterClickListener listener;
  private final Paster paster;

  MultipleEditPasterClickBitmapConsumer(MultipleEditPasterClickListener listener, Paster paster) {
    this.listener = listener;
    this.paster = paster;
  }

  @Override
  public void accept(Object obj) throws Exception {
    this.listener.addPasterSticker(this.paster, (BitmapDrawable) obj);
  }
}
