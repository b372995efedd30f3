/*
 * Extracts the pointer index from a MotionEvent action by masking out its index bits and shifting
 * them down.
 */
package com.taobao.taopai.business.image.preview.view;

import android.view.MotionEvent;

public class Compat {
    public static int getPointerIndex(int action) {
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
}
