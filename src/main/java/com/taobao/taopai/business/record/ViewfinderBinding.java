/*
 * Resizes the four curtain layers of a view's LayerDrawable background whenever the content area's
 * insets change. Each curtain covers the band between one edge of the view and the matching
 * content edge. Backgrounds that aren't a LayerDrawable, and curtain ids with no layer, are left
 * alone.
 */
package com.taobao.taopai.business.record;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.view.ContentAreaLayoutBinding;
import com.taobao.taopai.util.DrawableCompat1;

public class ViewfinderBinding implements ContentAreaLayoutBinding.OnInsetChangeListener {

  private final View view;

  public ViewfinderBinding(View view) {
    this.view = view;
  }

  @Override
  public void onInsetChange(View contentAreaLayout, int l, int t, int r, int b) {
    Drawable background = view.getBackground();
    if (!(background instanceof LayerDrawable)) {
      return;
    }
    LayerDrawable layer = (LayerDrawable) background;
    // mutate() lets the inset changes apply to this view's drawable without changing the shared
    // state of other drawables loaded from the same resource.
    layer.mutate();

    final int w = view.getWidth();
    final int h = view.getHeight();
    // left curtain
    int index = DrawableCompat1.findLayerIndexById(layer, R.id.curtain_left);
    if (0 <= index) {
      // Insetting the right side by w - l leaves the layer covering only x 0 to l.
      layer.setLayerInset(index, 0, 0, w - l, 0);
    }
    // right curtain
    index = DrawableCompat1.findLayerIndexById(layer, R.id.curtain_right);
    if (0 <= index) {
      layer.setLayerInset(index, w - r, 0, 0, 0);
    }
    // top curtain
    index = DrawableCompat1.findLayerIndexById(layer, R.id.curtain_top);
    if (0 <= index) {
      // Insetting the bottom by h - t leaves the layer covering only y 0 to t.
      layer.setLayerInset(index, 0, 0, 0, h - t);
    }
    // bottom curtain
    index = DrawableCompat1.findLayerIndexById(layer, R.id.curtain_bottom);
    if (0 <= index) {
      layer.setLayerInset(index, 0, h - b, 0, 0);
    }

    DrawableCompat1.refreshLayers(layer);
    // force invalidation
    view.setBackground(null);
    view.setBackground(layer);
  }
}
