/*
 * Lets a feature draw beneath and above the host's child views.
 */
package com.taobao.taopai.business.image.edit.view.feature;

import android.graphics.Canvas;

public interface CanvasCallback {
    void beforeDispatchDraw(Canvas canvas);

    void afterDispatchDraw(Canvas canvas);
}
