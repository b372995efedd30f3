package com.taobao.fleamarket.home.menu;

import android.support.v4.app.Fragment;

/**
 * 首页tab页的基类
 */
public abstract class MenuFragment extends Fragment {

    private Double mLatitude;
    private Double mLongitude;

    /** 首页定位成功 */
    public void onLocationGpsSucceed(Double latitude, Double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public Double getLatitude() {
        return mLatitude;
    }

    public Double getLongitude() {
        return mLongitude;
    }
}
