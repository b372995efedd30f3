package com.taobao.idlefish.protocol.permission;

import android.Manifest;

/**
 * Runtime permissions the app asks for; name is the Android permission.
 */
public enum DangerousPermission {
    ACCESS_COARSE_LOCATION(Manifest.permission.ACCESS_COARSE_LOCATION, "位置");

    public final String name;
    public final String desc;

    DangerousPermission(String name, String desc) {
        this.name = name;
        this.desc = desc;
    }
}
