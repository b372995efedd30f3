package com.taobao.fleamarket.home.activity;

import android.os.Bundle;

import com.taobao.idlefish.basecommon.activity.BaseFragmentActivity;
import com.taobao.idlefish.protocol.appinfo.Division;
import com.taobao.idlefish.protocol.lbs.DivisionCallback;
import com.taobao.idlefish.protocol.lbs.PLbs;
import com.taobao.idlefish.xmc.XModuleCenter;

/**
 * 创建时请求一次定位，拿到经纬度后交给onLocationGpsSucceed
 */
public abstract class LocationNetworkActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XModuleCenter.moduleForProtocol(PLbs.class).getLBSInfoByGps(this, new DivisionCallback() {
            @Override
            public void onGetGps(Division division) {
                if (!isFinishing()) {
                    onLocationGpsSucceed(division.lat, division.lon);
                }
            }

            @Override
            public void onError(String msg) {
            }

            @Override
            public void onNoGps() {
            }
        });
    }

    public void onLocationGpsSucceed(Double latitude, Double longitude) {
    }
}
