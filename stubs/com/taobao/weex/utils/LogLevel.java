// Stand-in for the Weex SDK, which can't be had (a page engine; no Weex page runs here): its log
// levels, by name.
package com.taobao.weex.utils;

public enum LogLevel {
    VERBOSE("verbose"), DEBUG("debug"), INFO("info"), WARN("warn"), ERROR("error");

    private final String name;

    LogLevel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
