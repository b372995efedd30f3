/*
 * Subclasses choose the channel, and show builds and posts the notification in the application
 * context. A silent message goes to a separate channel, at low importance, with the suffix
 * "_silent" and without the sound, vibration and light defaults. That way both importances can
 * exist for one kind of message.
 */
package com.taobao.fleamarket.message.notification.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.taobao.fleamarket.message.notification.bean.IdlePushMessage;
import com.taobao.idlefish.xmc.XModuleCenter;

/**
 * A system notification of a message; a tap opens its url. A silent one makes no sound.
 */
public abstract class BaseNotify {
    protected final IdlePushMessage message;
    private boolean silent;

    public BaseNotify(IdlePushMessage message) {
        this.message = message;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isSilent() {
        return silent;
    }

    /**
     * The notification channel, one per kind of message.
     */
    protected abstract String channel();

    protected String defaultTitle() {
        return "闲鱼";
    }

    public void show() {
        Context context = XModuleCenter.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // For example, channel "activity" becomes "activity_silent" when silent.
        String channelId = silent ? channel() + "_silent" : channel();
        if (Build.VERSION.SDK_INT >= 26) {
            // Notification channels exist only from API 26. Creating an existing channel again
            // does not change its importance.
            manager.createNotificationChannel(new NotificationChannel(channelId, channelId,
                    silent ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(message.title != null ? message.title : defaultTitle())
                .setContentText(message.content)
                .setAutoCancel(true)
                .setOnlyAlertOnce(silent)
                .setDefaults(silent ? 0 : Notification.DEFAULT_ALL);
        if (message.url != null) {
            // Limiting the intent to this app's package keeps the url from opening in another app.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(message.url)).setPackage(context.getPackageName());
            // The cast keeps only the low 32 bits of notifyId. That value serves as both request
            // code and notification id, so a later message with the same id replaces both the
            // earlier notification and its intent.
            builder.setContentIntent(PendingIntent.getActivity(context, (int) message.notifyId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify((int) message.notifyId, builder.build());
    }
}
