package com.taobao.android.remoteobject.push;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the app did with the device's push binding, in order, for the device report.
 */
public class PushDeviceReport {
    public static final String BIND = "BIND";
    public static final String BIND_SUCCESS = "BIND_SUCCESS";
    public static final String BIND_FAILED = "BIND_FAILED";
    public static final String UNBIND = "UNBIND";

    private static final PushDeviceReport INSTANCE = new PushDeviceReport();

    public final List<String> actions = new CopyOnWriteArrayList<>();

    public static PushDeviceReport getInstance() {
        return INSTANCE;
    }
}
