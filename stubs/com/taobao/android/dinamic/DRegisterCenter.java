// Stand-in for Dinamic (the older card template engine), which can't be had (an engine): the
// registry of view constructors and data parsers by name, and of monitors.
package com.taobao.android.dinamic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DRegisterCenter {

    private static final DRegisterCenter INSTANCE = new DRegisterCenter();

    private final Map<String, Object> mViewConstructors = new HashMap<>();
    private final Map<String, Object> mDataParsers = new HashMap<>();
    private final List<Object> mMonitors = new ArrayList<>();

    public static DRegisterCenter shareCenter() {
        return INSTANCE;
    }

    public synchronized void registerViewConstructor(String name, Object constructor) throws Exception {
        if (name == null || constructor == null) {
            throw new IllegalArgumentException("name and constructor are required");
        }
        mViewConstructors.put(name, constructor);
    }

    public synchronized void registerDataParser(String name, Object parser) throws Exception {
        if (name == null || parser == null) {
            throw new IllegalArgumentException("name and parser are required");
        }
        mDataParsers.put(name, parser);
    }

    public synchronized void registerMonitor(Object monitor) {
        if (monitor != null) {
            mMonitors.add(monitor);
        }
    }
}
