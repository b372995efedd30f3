package com.taobao.idlefish.permission;

import com.taobao.idlefish.protocol.permission.MultiPermissionListener;

import java.util.List;

/**
 * Listens to nothing; stands in until a request sets its own listener.
 */
public class EmptyPermissionListener implements MultiPermissionListener {
    @Override
    public void onPermissionsChecked(List<String> grantedList, List<String> deniedList) {
    }
}
