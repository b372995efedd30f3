package com.taobao.taopai.business.image.util.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Permissions the image pages ask for.
 */
public class Manifest {

    public static class Permission {

        /**
         * True when every one of the permissions is granted to the app.
         */
        public static boolean isPermissionGranted(Context context, String[] permissions) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
    }
}
