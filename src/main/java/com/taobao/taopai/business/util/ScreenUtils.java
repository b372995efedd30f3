package com.taobao.taopai.business.util;

import android.content.Context;

/**
 * Screen size and density conversions.
 */
public class ScreenUtils {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * True the first time it is asked on this install, false ever after: a first-use tip shows
     * once.
     */
    public static boolean shouldShowFirstTips(Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("taopai_tips", Context.MODE_PRIVATE);
        if (prefs.getBoolean("first_tips_shown", false)) {
            return false;
        }
        prefs.edit().putBoolean("first_tips_shown", true).apply();
        return true;
    }
}
