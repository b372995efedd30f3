package com.taobao.taopai.utils;

import android.content.Context;

/**
 * View size helpers.
 */
public class TPViewUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
