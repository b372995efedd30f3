/*
 * Protocol for client identity data: deviceId, imei, imsi, IP, ttid and a header map, each with a
 * getter and setter. Time is write-only, and copy returns another PClientInfo.
 */
package com.taobao.idlefish.protocol.net;

import com.taobao.idlefish.protocol.Protocol;

import java.util.Map;

public interface PClientInfo extends Protocol {

    PClientInfo copy();

    Map<String, String> getClientHeader();

    String getDeviceId();

    String getImei();

    String getImsi();

    String getIp();

    String getTtid();

    void setClientHeader(Map<String, String> header);

    void setDeviceId(String deviceId);

    void setImei(String imei);

    void setImsi(String imsi);

    void setIp(String ip);

    void setTime(long time);

    void setTtid(String ttid);
}
