package com.taobao.fleamarket.home.activity;

import android.view.MotionEvent;

/**
 * 首页分发的触摸事件
 */
public interface OnHomeTouchEventListener {
    void onTouch(MotionEvent event);
}
