/*
 * Prompts the user to turn on system notifications when they are off, at most once per seven days,
 * with the time kept in shared preferences. The time is saved before the dialog is shown, so
 * dismissing it with "not now" still starts the seven-day gap.
 */
package com.taobao.fleamarket.message.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.taobao.fleamarket.message.notification.util.NotificationUtils;

/**
 * 系统通知被关闭时，提示用户去设置里打开；同一设备七天内只提示一次
 */
public enum NotifSettingManager {
    INS;

    private static final String PREF_NAME = "notif_setting";
    private static final String KEY_LAST_POPUP = "last_popup_time";
    /**
     * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
     */
    private static final long POPUP_GAP = 7L * 24 * 60 * 60 * 1000;

    public void popupNotifSettingDlg(final Activity activity) {
        if (activity == null || activity.isFinishing() || NotificationUtils.isNotificationEnabled(activity)) {
            return;
        }
        long last = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getLong(KEY_LAST_POPUP, 0);
        long now = System.currentTimeMillis();
        // With no saved time, last is 0 and the check passes. If the clock moves back before the
        // saved time, the difference is negative and the prompt stays suppressed.
        if (now - last < POPUP_GAP) {
            return;
        }
        activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putLong(KEY_LAST_POPUP, now).apply();
        new AlertDialog.Builder(activity)
                .setMessage("打开通知，及时收到买家和卖家的消息")
                .setNegativeButton("暂不", null)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's details page in system settings. Any throwable from
                        // starting it, such as no activity to handle the intent, is swallowed.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName()));
                        try {
                            activity.startActivity(intent);
                        } catch (Throwable e) {
                            // 没有设置页
                        }
                    }
                })
                .show();
    }
}
