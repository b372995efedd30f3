/*
 * Initializes the network session layer at startup. init sets the ttid on GlobalAppRuntimeInfo,
 * builds a Config from the environment's app key, then starts SessionCenter with that Config,
 * either inline or on a worker thread depending on a speed-up switch. Each of the three steps is
 * timed and logged under the current process name, which getProcessName1 looks up.
 */
package com.taobao.idlefish.ui.imageLoader.impl.phenix;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import anet.channel.Config;
import anet.channel.GlobalAppRuntimeInfo;
import anet.channel.SessionCenter;

import com.idlefish.blink.ExecInit;
import com.taobao.idlefish.event.ThreadBus;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.protocol.speedup.PIFSpeed;
import com.taobao.idlefish.xframework.util.Log;
import com.taobao.idlefish.xmc.XModuleCenter;

public class TBNetInit {

    /**
     * Scans the running app processes for the entry whose pid matches this process and returns its
     * name, or null when no entry matches; the result only labels the log lines below.
     */
    private static String getProcessName1(Application application){
        int pid =android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * The annotation lists PEnv and PApplicationUtil as dependencies in the common phase, and both
     * PEnv values read below come from that module.
     */
    @ExecInit(initDepends = { "com.taobao.idlefish.protocol.env.PEnv",
            "com.taobao.idlefish.protocol.appinfo.PApplicationUtil" },
            phase = "common"
    )
    public static void init(Application application){
        long t1, t2, t3;
        String processName1 = getProcessName1(application);

        t1 = System.currentTimeMillis();
        GlobalAppRuntimeInfo.setTtid(XModuleCenter.moduleForProtocol(PEnv.class).getTtid());
        t1 = System.currentTimeMillis() - t1;
        Log.e("TBNetInit","dolphinwangxxx+TBNetInit+"+processName1+"==>step1 cost="+t1);
        t2 = System.currentTimeMillis();
        // The builder is given the app key from PEnv, and the resulting config is captured by the
        // runnable below as well as used directly.
        Config config = new Config.Builder().b(XModuleCenter.moduleForProtocol(PEnv.class).getAppKey()).a();
        t2 = System.currentTimeMillis() - t2;
        Log.e("TBNetInit","dolphinwangxxx+TBNetInit+"+processName1+"==>step2 cost="+t2);
        t3 = System.currentTimeMillis();
        // When optimizeTBNetInit is on, SessionCenter.init is posted to the ThreadBus working
        // thread. init then returns before the session layer is ready, and the step3 time covers
        // only the posting. Otherwise SessionCenter.init runs here on the calling thread and is
        // fully included in the timing.
        if(XModuleCenter.moduleForProtocol(PIFSpeed.class).optimizeTBNetInit()){
            ThreadBus.post2(ThreadBus.Working, new Runnable() {
                @Override
                public void run() {
                    SessionCenter.init(application,config);
                }
            });
        }else{
            SessionCenter.init(application,config);
        }
        t3 = System.currentTimeMillis() - t3;
        Log.e("TBNetInit","dolphinwangxxx+TBNetInit+"+processName1+"==>step3 cost="+t3);
    }

}
