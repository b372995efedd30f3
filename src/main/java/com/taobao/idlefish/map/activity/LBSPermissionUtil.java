/*
 * Works out the location permission outcome and reports it synchronously to an
 * LbsPermissionCallback, together with whether the GPS and network providers are on. The
 * forbidden-location check comes first and runs only for an automatic check made from an activity.
 * Otherwise the coarse location grant decides between granted and denied. The granted and denied
 * paths both end by calling releaseLbsPermissionCallbackIfFinished; the forbidden path returns
 * before that call.
 */
package com.taobao.idlefish.map.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.taobao.idlefish.protocol.lbs.LbsPermissionCallback;
import com.taobao.idlefish.protocol.lbs.PLbs;
import com.taobao.idlefish.xmc.XModuleCenter;

/**
 * 定位权限检查：有权限时回调权限结果"00"和定位初始化"1"；
 * 没有权限或用户关闭了定位时回调"04"（有Activity时同时向用户申请权限）
 */
public class LBSPermissionUtil {

    public static final int REQUEST_CODE_LOCATION = 10231;
    public static final String CODE_GRANTED = "00";
    public static final String CODE_DENIED = "04";

    public static void checkLbsPermission(Activity activity, boolean isManual, LbsPermissionCallback callback) {
        // With no activity the application context is used, so the checks still run but no
        // permission dialog can be shown.
        Context context = activity != null ? activity : XModuleCenter.getApplication();
        boolean gps = isProviderEnabled(context, LocationManager.GPS_PROVIDER);
        boolean network = isProviderEnabled(context, LocationManager.NETWORK_PROVIDER);
        // Skipped for manual checks and when there is no activity.
        if (activity != null && !isManual && XModuleCenter.moduleForProtocol(PLbs.class).checkForbidUserLocation(activity)) {
            callback.onPermissionResult(LbsPermissionCallback.AlertType.NONE, gps, network, CODE_DENIED);
            return;
        }
        // Only the coarse permission is checked here, although the request below asks for both
        // coarse and fine.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionResult(LbsPermissionCallback.AlertType.NONE, gps, network, CODE_GRANTED);
            callback.onLBSInit("1", "", null);
        } else {
            if (activity != null) {
                // Android delivers the answer later to the activity's onRequestPermissionsResult
                // with REQUEST_CODE_LOCATION; the callback is told denied now either way.
                ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION);
            }
            callback.onPermissionResult(LbsPermissionCallback.AlertType.PERMISSION, gps, network, CODE_DENIED);
        }
        callback.releaseLbsPermissionCallbackIfFinished();
    }

    private static boolean isProviderEnabled(Context context, String provider) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // A missing LocationManager, or any error while reading the provider state, counts as
            // disabled.
            return lm != null && lm.isProviderEnabled(provider);
        } catch (Throwable e) {
            return false;
        }
    }
}
