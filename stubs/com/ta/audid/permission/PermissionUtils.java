// Stand-in for the audid SDK's PermissionUtils: whether the phone-state, location and storage
// permissions are granted.
package com.ta.audid.permission;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {
    private static boolean granted(Context context, String permission) {
        try {
            return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isPermissionA4Granted(Context context) {
        return granted(context, "android.permission.READ_PHONE_STATE");
    }

    public static boolean isPermissionA5Granted(Context context) {
        return granted(context, "android.permission.ACCESS_FINE_LOCATION");
    }

    public static boolean isPermissionA6Granted(Context context) {
        return granted(context, "android.permission.WRITE_EXTERNAL_STORAGE");
    }
}
