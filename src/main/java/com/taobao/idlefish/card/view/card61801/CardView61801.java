/*
 * Holds only a shared volatile flag, isResumed, which starts false and any thread can read.
 */
package com.taobao.idlefish.card.view.card61801;

/**
 * 首页61801卡片：只在首页可见时播放，isResumed由首页的onResume/onPause维护
 */
public class CardView61801 {
    public static volatile boolean isResumed = false;
}
