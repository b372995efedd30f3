package com.taobao.idlefish.live;

/**
 * Background part of the live set-up: names the message servers live rooms use.
 */
class XYLiveInitializer$1 implements Runnable {
    final XYLiveInitializer initializer;

    XYLiveInitializer$1(XYLiveInitializer initializer) {
        this.initializer = initializer;
    }

    @Override
    public void run() {
        LiveRoomInit.setMessageServers(XYLiveInitializer.POWER_SERVER_ID, XYLiveInitializer.MONITOR_SERVER_ID);
    }
}
