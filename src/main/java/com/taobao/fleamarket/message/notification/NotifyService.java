/*
 * A started service that hands the IdlePushMessage found under the "serialized_key" extra to
 * MsgNotifyManager. A null intent, or an extra of another type, does nothing. It returns
 * START_STICKY and refuses binding.
 */
package com.taobao.fleamarket.message.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.taobao.fleamarket.message.notification.bean.IdlePushMessage;
import com.taobao.fleamarket.message.notification.notify.MsgNotifyManager;

/**
 * Shows the notification that it is started with (extra "serialized_key").
 */
public class NotifyService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getSerializableExtra("serialized_key") instanceof IdlePushMessage) {
            MsgNotifyManager.getInstance().dispatchMessage((IdlePushMessage) intent.getSerializableExtra("serialized_key"));
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
