package com.taobao.idlefish.live;

/**
 * State of the live room set-up: started on the main thread, then told, from the background, the
 * ids of the message servers live rooms listen on.
 */
public class LiveRoomInit {

    private static volatile boolean sInited;
    private static volatile String sPowerServerId;
    private static volatile String sMonitorServerId;

    public static void init() {
        sInited = true;
    }

    public static void setMessageServers(String powerServerId, String monitorServerId) {
        sPowerServerId = powerServerId;
        sMonitorServerId = monitorServerId;
    }
}
