/*
 * Sets up networking in the common phase: it makes the JVM prefer IPv4, then initializes
 * DefaultNetwork with the application. A separate hook runs AVFSCacheManager.a on the main thread.
 * applyP2pMockHeader sets or clears a mock header on the client info whenever it is called.
 */
package com.taobao.idlefish.init;

import android.app.Application;

import com.idlefish.blink.ExecInit;
import com.taobao.alivfssdk.cache.AVFSCacheManager;
import com.taobao.android.networking.anet.DefaultNetwork;
import com.taobao.idlefish.protocol.mock.PMtopMock;
import com.taobao.idlefish.protocol.net.PClientInfo;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.util.HashMap;
import java.util.Map;

/**
 * Network init config
 */
public class NetWorkInitConfig {


    @ExecInit(initDepends = {"com.taobao.idlefish.protocol.net.PClientInfo", "com.taobao.idlefish.protocol.net.PApiContext"},
            phase = "common",
            process = {"main", "channel",
                       "recoveryModel", "triver"})
    public static void initNetWork(Application application) {
        // The properties are set first so they are already in place when DefaultNetwork.init runs.
        configureNetworkStack();
        DefaultNetwork.getInstance().init(application);
    }

    /**
     * Not an init hook; it runs only when called. It replaces the client header map with one mock
     * entry, or with null when mocking is off.
     */
    public static void applyP2pMockHeader() {
        if (XModuleCenter.moduleForProtocol(PMtopMock.class).isP2pMockEnable()) {
            Map<String, String> header = new HashMap<>();
            header.put("tb_eagleeyex_scm_project", XModuleCenter.moduleForProtocol(PMtopMock.class).getP2pMockString());
            XModuleCenter.moduleForProtocol(PClientInfo.class).setClientHeader(header);
        } else {
            XModuleCenter.moduleForProtocol(PClientInfo.class).setClientHeader(null);
        }
    }

    /**
     * 配置一些通用的网络变量：优先使用IPv4
     */
    private static void configureNetworkStack() {
        System.setProperty("java.net.preferIPv4Stack", "true");
        System.setProperty("java.net.preferIPv6Addresses", "false");
    }

    /**
     * thread = "main" pins this call to the main thread. Unlike initNetWork, it does not run in
     * the triver process.
     */
    @ExecInit(phase = "common", thread = "main", process = {"main", "channel", "recoveryModel"}, prefer = 80)
    public static void initAvfsCache(Application application) {
        com.taobao.alivfssdk.cache.AVFSCacheManager.a();
    }
}
