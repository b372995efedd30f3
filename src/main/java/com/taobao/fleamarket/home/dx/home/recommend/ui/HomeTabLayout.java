package com.taobao.fleamarket.home.dx.home.recommend.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 首页推荐区的tab栏
 */
public class HomeTabLayout extends LinearLayout {

    public HomeTabLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public HomeTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }
}
