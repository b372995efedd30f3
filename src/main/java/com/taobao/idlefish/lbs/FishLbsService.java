/*
 * A bound service whose binder refreshes the user's division. It takes the newest last-known
 * location among the enabled providers, asks PLbs to resolve it to a division, stores the result
 * as "gps" with the success time, and tells the listener. It never asks for a fresh fix, so with
 * no cached location the refresh fails at once.
 */
package com.taobao.idlefish.lbs;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

import com.taobao.idlefish.protocol.appinfo.Division;
import com.taobao.idlefish.protocol.lbs.DivisionCallback;
import com.taobao.idlefish.protocol.lbs.FishLbsListener;
import com.taobao.idlefish.protocol.lbs.PLbs;
import com.taobao.idlefish.xmc.XModuleCenter;

/**
 * 定位服务：取系统最近一次的位置，按经纬度查出行政区后保存并回调
 */
public class FishLbsService extends Service {

    public class LbsBinder extends Binder {

        /**
         * The listener may be null, and then every outcome is dropped. Each failure path reports
         * AMapLocationErrorUnknown with its own message.
         */
        public void refreshLbs(long timeout, final FishLbsListener listener) {
            Location location = lastKnownLocation();
            // A missing permission, a missing LocationManager and no cached fix on any provider
            // all end here, before PLbs is called.
            if (location == null) {
                if (listener != null) {
                    listener.onLbsRefreshFail(FishLbsListener.ErrorCode.AMapLocationErrorUnknown, "定位失败，请稍后再试");
                }
                return;
            }
            final PLbs lbs = XModuleCenter.moduleForProtocol(PLbs.class);
            lbs.getLBSInfoByGps(location.getLatitude(), location.getLongitude(), new DivisionCallback() {
                @Override
                public void onGetGps(Division division) {
                    // The division is stored and the time stamped before the listener is told.
                    lbs.updateGPSInfo("gps", division);
                    lbs.setLastRefreshSuccessTime(System.currentTimeMillis());
                    if (listener != null) {
                        listener.onLbsRefreshSuccess(division);
                    }
                }

                @Override
                public void onError(String msg) {
                    if (listener != null) {
                        listener.onLbsRefreshFail(FishLbsListener.ErrorCode.AMapLocationErrorUnknown, msg);
                    }
                }

                @Override
                public void onNoGps() {
                    if (listener != null) {
                        listener.onLbsRefreshFail(FishLbsListener.ErrorCode.AMapLocationErrorUnknown, "没有经纬度");
                    }
                }
            });
        }
    }

    private final LbsBinder mBinder = new LbsBinder();

    private Location lastKnownLocation() {
        // Either coarse or fine permission is enough; only when both are missing does this return
        // null.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        Location best = null;
        try {
            // Only enabled providers are checked, and the newest fix by getTime wins: of fixes at
            // 1000 ms and 5000 ms, the one at 5000 ms is kept.
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same binder instance.
        return mBinder;
    }
}
