package com.taobao.android.remoteobject.push;

import com.taobao.idlefish.event.fw.FWEvent;
import com.taobao.idlefish.event.fw.FWEventActionKey;
import com.taobao.idlefish.notification.Observer;

/**
 * When the push channel connects, tells the app (which then syncs its messages) and runs the
 * manager's first-connect work.
 */
final class PushMessageManager$1 implements Observer {
    private final PushMessageManager manager;

    PushMessageManager$1(PushMessageManager manager) {
        this.manager = manager;
    }

    @Override
    public void onNotify(String name, Object obj) {
        if (Boolean.TRUE.equals(obj)) {
            FWEvent.post(manager, FWEventActionKey.FWAction_On_Accs_Connected);
            manager.check();
        }
    }
}
