/*
 * Lets a feature see each touch event before and after its host.
 */
package com.taobao.taopai.business.image.edit.view.feature;

import android.view.MotionEvent;

public interface TouchEventCallback {
    void beforeOnTouchEvent(MotionEvent ev);

    void afterOnTouchEvent(MotionEvent ev);
}
