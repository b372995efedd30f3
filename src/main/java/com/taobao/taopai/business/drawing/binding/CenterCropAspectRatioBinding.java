/*
 * Keeps a content view inside a ConstraintLayout cropped to a fixed width:height ratio.
 * setAspectRatio stores the ratio, applies it as the content's dimension ratio and picks matching
 * constraints. The parent's layout-change callback picks them again whenever the parent's size
 * changes, but only once a positive ratio has been set.
 */
package com.taobao.taopai.business.drawing.binding;

import android.support.annotation.IdRes;
import android.support.constraint.ConstraintLayout;
import android.view.View;

import com.taobao.tixel.android.view.ViewSupport;
import com.taobao.taopai.business.R;

public class CenterCropAspectRatioBinding implements View.OnLayoutChangeListener {

  private final View contentView;

  private final View parentView;

  private int height;

  private int width;

  public CenterCropAspectRatioBinding(View layout, @IdRes int contentId) {
    this(
      layout,
      layout.findViewById(contentId)
    );
  }

  public CenterCropAspectRatioBinding(View parent, View content) {
    parentView = parent;
    contentView = content;
    // Registers on the parent at construction, so every later layout pass of the parent reaches
    // this binding; nothing here removes the listener.
    parentView.addOnLayoutChangeListener(this);
  }

  private void updateCropConstraints() {

    final int parentWidth = parentView.getWidth();
    final int parentHeight = parentView.getHeight();

    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) contentView.getLayoutParams();

    // Compares the two ratios by cross-multiplying instead of dividing: a 16:9 ratio in a
    // 1000x1000 parent gives 9*1000 < 16*1000, so the first branch is taken. A constraint target
    // of 0 means the parent itself.
    if (height * parentWidth < width * parentHeight) {
      // content is relatively wider than the parent: fill vertically, bound by the horizontal guides
      layoutParams.topToTop = 0;
      layoutParams.bottomToBottom = 0;

      layoutParams.leftToLeft = R.id.guide_left;
      layoutParams.rightToRight = R.id.guide_right;
    } else {
      // content is relatively taller than the parent: fill horizontally, bound by the vertical guides
      layoutParams.topToTop = R.id.guide_top;
      layoutParams.bottomToBottom = R.id.guide_bottom;

      layoutParams.leftToLeft = 0;
      layoutParams.rightToRight = 0;
    }

    contentView.setLayoutParams(layoutParams);
  }

  @Override
  public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    // Only size changes matter here; a move that keeps the width and the height would produce the
    // same constraints.
    if (((right - left) == (oldRight - oldLeft)) && ((bottom - top) == (oldBottom - oldTop))) {
      return;
    }
    if (width <= 0 || height <= 0) {
      return;
    }
    updateCropConstraints();
  }

  public void setAspectRatio(int width, int height) {
    if (width == this.width && height == this.height) {
      return;
    }
    // The values are stored even when non-positive, so layout changes also skip the update until a
    // valid ratio arrives.
    this.width = width;
    this.height = height;
    if (this.width <= 0 || this.height <= 0) {
      return;
    }
    ViewSupport.setDimensionRatio((ConstraintLayout.LayoutParams) contentView.getLayoutParams(), this.width, this.height);
    updateCropConstraints();
  }

}
