/*
 * Holds the client's identity values (IMEI, IMSI, ttid, device id, IP) and request headers as the
 * module registered for the PClientInfo protocol. The module framework runs init in the listed
 * processes after its PEnv and application-util dependencies. init fills IMEI, IMSI and ttid and
 * logs how long each step took. Device id, IP, headers and time change only through their setters.
 */
package com.taobao.android.remoteobject.core;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import anetwork.channel.config.NetworkConfigCenter;

import com.idlefish.blink.FishModule;
import com.idlefish.blink.ModuleInit;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.protocol.net.PClientInfo;
import com.taobao.idlefish.xframework.util.Log;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.util.List;
import java.util.Map;

import mtopsdk.xstate.util.PhoneInfo;

@FishModule(protocol = "com.taobao.idlefish.protocol.net.PClientInfo")
public class ClientInfo implements PClientInfo {

    private String imei;
    private String imsi;
    private String ttid;
    private String deviceId;
    private String ip;
    private long time;
    private Map<String, String> clientHeader;

    @Override
    public ClientInfo copy(){
        ClientInfo clientInfo = new ClientInfo();
        clientInfo.setImei(this.getImei());
        clientInfo.setImsi(this.getImsi());
        clientInfo.setTtid(this.getTtid());
        clientInfo.setDeviceId(this.getDeviceId());
        clientInfo.setIp(this.getIp());
        return clientInfo;
    }

    @Override
    public Map<String, String> getClientHeader() {
        // Returns the same map reference that setClientHeader stored, so a caller's later changes
        // to that map show up here.
        return clientHeader;
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String getImei() {
        return imei;
    }

    @Override
    public String getImsi() {
        return imsi;
    }

    @Override
    public String getIp() {
        return ip;
    }

    @Override
    public String getTtid() {
        return ttid;
    }

    @ModuleInit(
            phase = "common",
            process = {"main", "channel", "recoveryModel","triver"},
            initDepends = {"com.taobao.idlefish.protocol.env.PEnv", "com.taobao.idlefish.protocol.appinfo.PApplicationUtil"}
    )
    public void init(Application application) {
        // Used only to tag the timing logs. It is null when no running process matches this pid.
        final String processName = getProcessName(application);

        long start = System.currentTimeMillis();
        setImei(PhoneInfo.getImei(application));
        // start is reset before each step, so each logged cost covers that step alone, in
        // milliseconds.
        Log.i("PClientInfo","dolphinwangxxx+PClientInfo+"+processName+"==>step1 cost="+(System.currentTimeMillis()-start));

        start = System.currentTimeMillis();
        setImsi(PhoneInfo.getImsi(application));
        Log.i("PClientInfo","dolphinwangxxx+PClientInfo+"+processName+"==>step2 cost="+(System.currentTimeMillis()-start));

        start = System.currentTimeMillis();
        setTtid(XModuleCenter.moduleForProtocol(PEnv.class).getTtid());
        Log.i("PClientInfo","dolphinwangxxx+PClientInfo+"+processName+"==>step3 cost="+(System.currentTimeMillis()-start));

        // PEnv is looked up again here, and the network config call runs only when it reports
        // debug mode.
        if(XModuleCenter.moduleForProtocol(PEnv.class).getDebug()){
            NetworkConfigCenter.F(false);
        }
    }

    @Override
    public void setClientHeader(Map<String, String> clientHeader) {
        this.clientHeader = clientHeader;
    }

    @Override
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public void setImei(String imei) {
        this.imei = imei;
    }

    @Override
    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    @Override
    public void setIp(String ip) {
        this.ip = ip;
    }

    @Override
    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public void setTtid(String ttid) {
        this.ttid = ttid;
    }

    /**
     * Scans the running app processes for the entry whose pid equals this process's pid and
     * returns its name, or null when none matches.
     */
    private static  String getProcessName(Application application) {
        ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == android.os.Process.myPid()) {
                return procInfo.processName;
            }
        }
        return null;
    }
}
