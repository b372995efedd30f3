/*
 * Receives a copy of OverlayView's crop rectangle after layout or a corner drag.
 */
package com.taobao.taopai.business.image.edit.crop.callback;

import android.graphics.RectF;

public interface OverlayViewChangeListener {
    void onCropRectUpdated(RectF cropRect);
}
