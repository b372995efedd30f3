package com.taobao.taopai.business.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;

import org.junit.Test;

/** The clip page starts clipping from the permission results only when every one was granted. */
public class PermissionUtilTest {

    @Test
    public void allPermissionsGrantedOnlyWhenNoneIsDenied() {
        assertTrue(PermissionUtil.allPermissionsGranted(new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}));
        assertFalse(PermissionUtil.allPermissionsGranted(new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}));
    }
}
