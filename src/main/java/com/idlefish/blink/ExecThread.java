/*
 * Lists the three thread names a node may carry, each with a description; checkName accepts only
 * an exact match of one of those names, so null or different casing returns false.
 */
package com.idlefish.blink;

public enum ExecThread {
    MAIN("main", "主线程"),
    BG("bg", "后台线程"),
    ANY("any", "任意线程");

    public final String name;
    public final String desc;

    ExecThread(String name, String desc) {
        this.name = name;
        this.desc = desc;
    }

    public static boolean checkName(String name) {
        if (MAIN.name.equals(name)) {
            return true;
        }
        if (BG.name.equals(name)) {
            return true;
        }
        if (ANY.name.equals(name)) {
            return true;
        }
        return false;
    }
}
