/*
 * Sets the logging switches of the network, monitoring, web-container and analytics libraries
 * according to the app's debug flag from PEnv. configureDebugLogs runs in the idle phase.
 * configureChannelLogs runs in the interactive phase, only in the channel process. Their
 * initDepends lists make the listed inits and modules come first, so these settings are applied
 * after them. Both methods swallow any Throwable, so a failing call leaves the remaining switches
 * in that branch unchanged without stopping startup.
 */
package com.taobao.idlefish.init;

import android.app.Application;
import android.taobao.windvane.WindVaneSDK;

import anet.channel.util.ALog;

import com.alibaba.analytics.utils.Logger;
import com.alibaba.mtl.appmonitor.AppMonitor;
import com.idlefish.blink.ExecInit;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.xmc.XModuleCenter;

import mtopsdk.common.util.TBSdkLog;

/**
 * 包含日志开关的初始化项
 */
public class LogConfig {

    @ExecInit(initDepends = {
                              "com.taobao.idlefish.protocol.env.PEnv",
                              "com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs",
                              "com.taobao.idlefish.protocol.net.PApiContext",
                              "com.taobao.idlefish.init.SecurityGuardInitConfig.initSecurity",
                              "com.taobao.android.remoteobject.push.PushMessageManager.instance",
                              "com.taobao.idlefish.web.WindVaneInitConfig.initInteractive",
                              "com.taobao.idlefish.web.WindVaneInitConfig.initIdle",
                              "com.taobao.idlefish.card.weexcard.WeexInitConfig.initWeex",
                              "com.taobao.idlefish.card.weexcard.WeexInitConfig.initWeexIdle",
                              "com.taobao.idlefish.highavailability.HighAvailability.init",
                            }, phase = "idle", prefer = 5)
    public static void configureDebugLogs(Application application) {
        // If any setter throws, the setters after it in the same branch are skipped silently.
        try {
            // Release: console printing is off everywhere, TBSdkLog output is disabled entirely,
            // and ALog is routed to tlog instead.
            if (!XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
                TBSdkLog.setPrintLog(false);
                TBSdkLog.setLogEnable(TBSdkLog.LogEnable.NoneEnable);
                AppMonitor.enableLog(false);
                ALog.setPrintLog(false);
                ALog.setUseTlog(true);
                WindVaneSDK.openLog(false);
                Logger.setDebug(false);
            } else {
                // Debug: logs go to the console and both TBSdkLog and ALog stop using tlog.
                // Logger.setDebug is not called in this branch.
                TBSdkLog.setPrintLog(true);
                TBSdkLog.setTLogEnabled(false);
                ALog.setPrintLog(true);
                ALog.setUseTlog(false);
                AppMonitor.enableLog(true);
                WindVaneSDK.openLog(true);
            }
        } catch (Throwable e) {
            //ignore
        }
    }

    @ExecInit(initDepends = {
                              "com.taobao.idlefish.protocol.env.PEnv",
                              "com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs",
                              "com.taobao.idlefish.protocol.net.PApiContext",
                              "com.taobao.idlefish.init.SecurityGuardInitConfig.initSecurity",
                              "com.taobao.android.remoteobject.push.PushConfiger.init",
                              "com.taobao.idlefish.highavailability.HighAvailability.init",
                            }, phase = "interactive", process = {"channel"})
    public static void configureChannelLogs(Application application) {
        try {
            // Unlike configureDebugLogs, the channel process keeps TBSdkLog's tlog output on in
            // debug, and it leaves AppMonitor and WindVane logging untouched.
            if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
                TBSdkLog.setPrintLog(true);
                TBSdkLog.setTLogEnabled(true);
                ALog.setPrintLog(true);
                ALog.setUseTlog(false);
            } else {
                // Release mirrors the main-process settings for TBSdkLog and ALog, except that
                // TBSdkLog's log level is not changed here.
                TBSdkLog.setPrintLog(false);
                TBSdkLog.setTLogEnabled(false);
                ALog.setPrintLog(false);
                ALog.setUseTlog(true);
                Logger.setDebug(false);
            }
        } catch (Throwable e) {
            // ignore
        }
    }
}
