package com.taobao.idlefish.protocol.permission;

/**
 * Result of a request for one permission.
 */
public interface PermissionListener {
    void onPermissionGranted(String permission);

    void onPermissionDenied(String permission);
}
