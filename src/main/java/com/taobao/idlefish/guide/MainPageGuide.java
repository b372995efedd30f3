/*
 * Shows a one-time tip popup near the publish button of the main page and keeps a flag in shared
 * preferences once it has shown. initData has to run first, because showPublishGuide does nothing
 * until that flag is loaded. After the tip is shown, later instances read the stored flag and skip
 * it.
 */
package com.taobao.idlefish.guide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 首页的发布引导：在发布按钮上方提示一次，看过后不再出现
 */
public class MainPageGuide {

    private static final String PREF_NAME = "main_page_guide";
    private static final String KEY_PUBLISH_SHOWN = "publish_guide_shown";

    private final Activity mActivity;
    private PopupWindow mPopup;
    private boolean mDataReady;
    private boolean mPublishShown;

    public MainPageGuide(Activity activity) {
        mActivity = activity;
    }

    private SharedPreferences prefs() {
        return mActivity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** 读取引导是否已经看过 */
    public void initData() {
        mPublishShown = prefs().getBoolean(KEY_PUBLISH_SHOWN, false);
        mDataReady = true;
    }

    public void showPublishGuide(View anchor) {
        // A null window token means the anchor is not attached yet, so a popup could not be shown
        // on it.
        if (!mDataReady || mPublishShown || anchor == null || anchor.getWindowToken() == null
                || mActivity.isFinishing() || isShowing()) {
            return;
        }
        TextView tips = new TextView(mActivity);
        tips.setText("点这里，发布你的闲置");
        tips.setPadding(24, 16, 24, 16);
        tips.setBackgroundColor(0xcc000000);
        tips.setTextColor(0xffffffff);
        mPopup = new PopupWindow(tips, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        mPopup.setOutsideTouchable(true);
        tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(true);
            }
        });
        // With bottom gravity the y offset lifts the popup up from the bottom edge: a 60 px anchor
        // puts it 120 px up.
        mPopup.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, anchor.getHeight() * 2);
        // The tip counts as seen as soon as it shows, not when it is dismissed, so leaving the
        // page also uses it up.
        mPublishShown = true;
        // apply writes in the background; mPublishShown already guards this instance in the
        // meantime.
        prefs().edit().putBoolean(KEY_PUBLISH_SHOWN, true).apply();
    }

    public boolean isShowing() {
        return mPopup != null && mPopup.isShowing();
    }

    /**
     * @param byUser 用户点掉的（否则是页面离开时收起）
     */
    public void dismiss(boolean byUser) {
        if (mPopup != null) {
            try {
                mPopup.dismiss();
            } catch (Throwable e) {
                // 窗口已经不在
            }
            // Cleared even when dismiss throws, so isShowing reports false afterwards.
            mPopup = null;
        }
    }
}
