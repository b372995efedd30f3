/*
 * Watches the push channel's connection. When an "accs_connect_changed" notification carries true,
 * it posts the connected event and, the first time only, runs PushConfiger.updateUserState on the
 * executor. A single instance is created by the init hook or by get, and its constructor registers
 * the observer.
 */
package com.taobao.android.remoteobject.push;

import android.app.Application;

import com.idlefish.blink.ExecInit;
import com.taobao.idlefish.event.fw.FWEvent;
import com.taobao.idlefish.event.fw.FWEventActionKey;
import com.taobao.idlefish.notification.NotificationCenter;
import com.taobao.idlefish.notification.Observer;
import com.taobao.idlefish.protocol.xexecutor.PExecutor;
import com.taobao.idlefish.xmc.XModuleCenter;

public class PushMessageManager {

    public static final String TAG = "FishPush";

    private final Application mApp;
    private static PushMessageManager instance;
    /**
     * Cleared by the first check so that the user-state update runs only once for each instance.
     */
    private boolean isFirst = true;

    private PushMessageManager(Application app) {
        this.mApp = app;

        // Registered in the constructor, so there is one observer for each instance and it is
        // never removed here.
        NotificationCenter.defaultCenter().addObserver("accs_connect_changed", new AccsConnectObserver(this));
    }

    /**
     * Creates the instance on demand with the module center's Application if the init hook has not
     * run yet.
     */
    public static PushMessageManager get() {
        if (instance == null) {
            instance(XModuleCenter.getApplication());
        }
        return instance;
    }

    @ExecInit(initDepends = {
            "com.taobao.idlefish.protocol.env.PEnv",
            "com.taobao.idlefish.init.SecurityGuardInitConfig.initSecurity",
            "com.taobao.idlefish.protocol.login.PLogin",
            "com.taobao.idlefish.protocol.xexecutor.PExecutor",
            "com.taobao.idlefish.protocol.notify.PBus"
    }, phase = "common")
    public static void instance(Application app) {
        if (instance == null) {
            instance = new PushMessageManager(app);

        }
    }

    /**
     * Only the first call queues UpdateUserStateTask. Later connects still post the connected
     * event but return here.
     */
    public void check() {
        if (!isFirst) {
            return;
        }
        isFirst = false;

        XModuleCenter.moduleForProtocol(PExecutor.class).run(
                new UpdateUserStateTask(this));
    }

    /**
     * When the push channel connects, tells the app (which then syncs its messages) and runs the
     * manager's first-connect work.
     */
    static final class AccsConnectObserver implements Observer {
        private final PushMessageManager manager;

        AccsConnectObserver(PushMessageManager manager) {
            this.manager = manager;
        }

        @Override
        public void onNotify(String name, Object obj) {
            // Boolean.TRUE.equals skips false, null and values that are not Boolean, so only a
            // connect (not a disconnect) triggers anything.
            if (Boolean.TRUE.equals(obj)) {
                FWEvent.post(manager, FWEventActionKey.FWAction_On_Accs_Connected);
                manager.check();
            }
        }
    }

    /**
     * The first-connect work: binds the user to the push channel.
     */
    static final class UpdateUserStateTask implements Runnable {
        private final PushMessageManager manager;

        UpdateUserStateTask(PushMessageManager manager) {
            this.manager = manager;
        }

        @Override
        public void run() {
            // Binds the app or the user, depending on PushConfiger's isBindApp flag and on whether
            // a network is connected.
            PushConfiger.updateUserState();
        }
    }
}
