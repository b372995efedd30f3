/*
 * Carries bus calls to the main process through startService: the static helpers put a call name
 * and its arguments into an intent for this service, and onStartCommand reads them back and
 * forwards them to FishBus. The calls are register, unregister, send and address; an intent with
 * none of them, or one arriving before FishBus has an instance, is dropped.
 */
package com.taobao.idlefish.fishbus;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;

import java.util.ArrayList;

/**
 * Runs in the main process: the way other processes reach the bus when the socket can't, by
 * starting this service with the call in the intent.
 */
public class BusService extends Service {
    private static final String EXTRA_CALL = "call";

    static void registerIPCReceiver(FishBus bus, String clientID, int pid, int priority, ArrayList<String> filters) {
        start(bus, new Intent().putExtra(EXTRA_CALL, "register").putExtra("id", clientID).putExtra("pid", pid)
                .putExtra("priority", priority).putStringArrayListExtra("filters", filters));
    }

    static void unregisterIPCReceiver(FishBus bus, String clientID) {
        start(bus, new Intent().putExtra(EXTRA_CALL, "unregister").putExtra("id", clientID));
    }

    static void sendMsg(FishBus bus, FishDataPkg pkg) {
        start(bus, new Intent().putExtra(EXTRA_CALL, "send").putExtra("pkg", pkg));
    }

    static void updateAddress(FishBus bus, String addr) {
        // No intent is sent for a null address; the pid sent is always the caller's own.
        if (addr == null) {
            return;
        }
        start(bus, new Intent().putExtra(EXTRA_CALL, "address").putExtra("pid", Process.myPid()).putExtra("addr", addr));
    }

    private static void start(FishBus bus, Intent intent) {
        // setClass targets this service inside the app's own package.
        bus.mApp.startService(intent.setClass(bus.mApp, BusService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String call = intent == null ? null : intent.getStringExtra(EXTRA_CALL);
        if (FishBus.getInstance() != null && call != null) {
            if ("register".equals(call)) {
                // Missing extras fall back to pid 0 and FishBus.DEFAULT_PRIORITY.
                FishBus.registerIPCReceiver(intent.getStringExtra("id"), intent.getIntExtra("pid", 0),
                        intent.getIntExtra("priority", FishBus.DEFAULT_PRIORITY), intent.getStringArrayListExtra("filters"));
            } else if ("unregister".equals(call)) {
                FishBus.unregisterIPCReceiver(intent.getStringExtra("id"));
            } else if ("send".equals(call)) {
                FishBus.getInstance().dispatchPkg((FishDataPkg) intent.getSerializableExtra("pkg"));
            } else if ("address".equals(call)) {
                FishBus.updateSocketAddr(intent.getIntExtra("pid", 0), intent.getStringExtra("addr"));
            }
        }
        // START_NOT_STICKY: after a kill the system does not recreate the service unless new
        // intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
