/*
 * Asks NotificationManagerCompat whether the user lets this app post notifications, with a single
 * static call and no state kept.
 */
package com.taobao.fleamarket.message.notification.util;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationUtils {

    /** 系统通知是否打开 */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
