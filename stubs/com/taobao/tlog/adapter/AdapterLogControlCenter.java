// Stand-in for TLog's AdapterLogControlCenter: the switches of the log adapter; turning them all on
// lowers the log level to verbose for every module.
package com.taobao.tlog.adapter;

public class AdapterLogControlCenter {
    private static final AdapterLogControlCenter instance = new AdapterLogControlCenter();

    private volatile boolean allSwitchOn = false;

    public static AdapterLogControlCenter getAdapterLogControlCenter() {
        return instance;
    }

    public void turnAllSwitchOn() {
        allSwitchOn = true;
    }

    public boolean isAllSwitchOn() {
        return allSwitchOn;
    }
}
