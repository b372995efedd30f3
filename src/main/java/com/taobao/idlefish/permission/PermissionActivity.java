/*
 * Hosts one pending permission request without content. On creation it asks PPermission to start
 * the request. When the system answers, it splits the results into granted and denied lists, hands
 * them back and finishes itself.
 */
package com.taobao.idlefish.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.taobao.idlefish.protocol.permission.PPermission;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen without content that asks the user for the permissions of the pending request and hands
 * the answer back to PPermission.
 */
public class PermissionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XModuleCenter.moduleForProtocol(PPermission.class).onActivityReady(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // grantResults runs parallel to permissions, so index i pairs each permission with its
        // answer; any result other than PERMISSION_GRANTED goes into denied.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        XModuleCenter.moduleForProtocol(PPermission.class).onActivityRequestedPermissions(granted, denied);
        finish();
    }
}
