/*
 * Stand-in for the splash ad SDK's configuration (com.alimm.xadsdk).
 */
package com.alimm.xadsdk;

import com.alimm.xadsdk.base.expose.IUserTracker;
import com.alimm.xadsdk.base.net.INetAdapter;

public class AdSdkConfig {

    private boolean debugMode;
    private String appSite;
    private String appPid;
    private int deviceType;
    private IUserTracker userTracker;
    private INetAdapter requestNetAdapter;
    private INetAdapter exposeNetAdapter;

    public AdSdkConfig setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        return this;
    }

    public AdSdkConfig setAppSite(String appSite) {
        this.appSite = appSite;
        return this;
    }

    public AdSdkConfig setAppPid(String appPid) {
        this.appPid = appPid;
        return this;
    }

    public AdSdkConfig setDeviceType(int deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public AdSdkConfig setUserTrackerImpl(IUserTracker userTracker) {
        this.userTracker = userTracker;
        return this;
    }

    public AdSdkConfig setRequestNetAdapter(INetAdapter adapter) {
        this.requestNetAdapter = adapter;
        return this;
    }

    public AdSdkConfig setExposeNetAdapter(INetAdapter adapter) {
        this.exposeNetAdapter = adapter;
        return this;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public String getAppSite() {
        return appSite;
    }

    public IUserTracker getUserTracker() {
        return userTracker;
    }
}
