package com.taobao.taopai.business.image.edit.fragment;

import io.reactivex.functions.Function;

/**
 * Stateless, with one shared $instance. The input must be an Object[], or the cast throws.
 */
final /* synthetic */ class ImageMultipleEditFragment$$Lambda$4 implements Function {
  static final Function $instance = new ImageMultipleEditFragment$$Lambda$4();

  private ImageMultipleEditFragment$$Lambda$4() {}

  @Override
  public Object apply(Object obj) throws Exception {
    return ImageMultipleEditFragment.lambda$syncUpload$112$ImageMultipleEditFragment((Object[]) obj);
  }
}
