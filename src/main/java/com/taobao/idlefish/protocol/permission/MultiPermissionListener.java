package com.taobao.idlefish.protocol.permission;

import java.util.List;

/**
 * Result of a request for several permissions, split into granted and denied.
 */
public interface MultiPermissionListener {
    void onPermissionsChecked(List<String> grantedList, List<String> deniedList);
}
