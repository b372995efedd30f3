package com.taobao.taopai.business.image.edit.fragment;

import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;

import com.taobao.taopai.business.image.edit.entities.Paster;

import io.reactivex.functions.Consumer;

/**
 * Holds the fragment, paster, point and two floats. It passes them with the loaded image to
 * onPasterBitmapLoaded.
 */
final /* synthetic */ class MultipleEditPasterBitmapConsumer implements Consumer {
  private final ImageMultipleEditFragment arg$1;
  private final Paster arg$2;
  private final Point arg$3;
  private final float arg$4;
  private final float arg$5;

  MultipleEditPasterBitmapConsumer(ImageMultipleEditFragment arg$1, Paster arg$2, Point arg$3, float arg$4, float arg$5) {
    this.arg$1 = arg$1;
    this.arg$2 = arg$2;
    this.arg$3 = arg$3;
    this.arg$4 = arg$4;
    this.arg$5 = arg$5;
  }

  @Override
  public void accept(Object obj) throws Exception {
    // obj must be a BitmapDrawable, or the cast throws.
    arg$1.onPasterBitmapLoaded(arg$2, arg$3, arg$4, arg$5, (BitmapDrawable) obj);
  }
}
