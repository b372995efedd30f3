/*
 * Deferred sticker insertion, posted when the label group's size differs from the GPU image view.
 * It moves and resizes the label group so it covers the displayed image rect exactly, passes that
 * rect to the group, then adds the sticker and tags it. For example, the rect (40,100)-(1040,850)
 * gives margins of 40 and 100 and a size of 1000x750.
 */
package com.taobao.taopai.business.image.edit.fragment;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;

import com.taobao.taopai.business.image.edit.entities.Paster;

class MultipleEditPasterStickerAdder implements Runnable {
  final MultipleEditPasterClickListener host;
  final BitmapDrawable drawable;
  final Paster paster;

  MultipleEditPasterStickerAdder(MultipleEditPasterClickListener host, BitmapDrawable drawable, Paster paster) {
    this.host = host;
    this.drawable = drawable;
    this.paster = paster;
  }

  @Override
  public void run() {
    Rect r = host.fragment.mCurrentFeatureGPUImageView.getImageRect();
    // The label group's layout params must be FrameLayout.LayoutParams, or the cast throws.
    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) host.fragment.mCurrentLabelGroup.getLayoutParams();
    layoutParams.setMargins(r.left, r.top, 0, 0);
    layoutParams.width = r.width();
    layoutParams.height = r.height();
    host.fragment.mCurrentLabelGroup.setLayoutParams(layoutParams);
    host.fragment.mCurrentLabelGroup.updateImageRect(r);
    BitmapDrawable bd = drawable;
    View stickerView = host.fragment.addStickerView(host.fragment.mCurrentLabelGroup, bd.getBitmap());
    if (stickerView != null) {
      stickerView.setTag(paster);
    }
  }
}
