/*
 * Forwards the image loaded for a paster to the fragment, together with the placement (point,
 * scale, rotation) captured at construction. Each instance serves one load.
 */
package com.taobao.taopai.business.image.edit.fragment;

import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;

import com.taobao.taopai.business.image.edit.entities.Paster;

import io.reactivex.functions.Consumer;

/**
 * Holds the fragment, paster, point and two floats. It passes them with the loaded image to
 * onPasterBitmapLoaded.
 */
final class MultipleEditPasterBitmapConsumer implements Consumer {
  private final ImageMultipleEditFragment fragment;
  private final Paster paster;
  private final Point point;
  private final float scale;
  private final float rotation;

  MultipleEditPasterBitmapConsumer(ImageMultipleEditFragment fragment, Paster paster, Point point, float scale, float rotation) {
    this.fragment = fragment;
    this.paster = paster;
    this.point = point;
    this.scale = scale;
    this.rotation = rotation;
  }

  @Override
  public void accept(Object obj) throws Exception {
    // The emitted object must be a BitmapDrawable, or the cast throws inside the subscription.
    fragment.onPasterBitmapLoaded(paster, point, scale, rotation, (BitmapDrawable) obj);
  }
}
