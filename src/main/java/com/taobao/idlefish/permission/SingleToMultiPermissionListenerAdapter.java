/*
 * Adapts a batch result to a one-permission listener by calling it once per permission: every
 * granted one first, then every denied one, each side in list order.
 */
package com.taobao.idlefish.permission;

import com.taobao.idlefish.protocol.permission.MultiPermissionListener;
import com.taobao.idlefish.protocol.permission.PermissionListener;

import java.util.List;

/**
 * Reports a multi-permission result to a one-permission listener.
 */
public class SingleToMultiPermissionListenerAdapter implements MultiPermissionListener {
    private final PermissionListener listener;

    public SingleToMultiPermissionListenerAdapter(PermissionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPermissionsChecked(List<String> grantedList, List<String> deniedList) {
        // An empty list produces no calls for that side.
        for (String permission : grantedList) {
            listener.onPermissionGranted(permission);
        }
        for (String permission : deniedList) {
            listener.onPermissionDenied(permission);
        }
    }
}
