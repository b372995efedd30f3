/*
 * Ends the app's own process: each start command immediately stops the service, and its onDestroy
 * logs and then kills the process.
 */
package com.taobao.idlefish.startup.blink;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

public class BlinkCheckService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.e("BlinkCheck", "check all nodes depends ok, kill process!!!");
        android.os.Process.killProcess(android.os.Process.myPid());

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int flag = super.onStartCommand(intent, flags, startId);
        // Stopping right after the start leads straight to onDestroy, so a start request is what
        // triggers the kill.
        stopSelf(); /** 停止SERVICE */
        return flag ;
    }
}
