package com.taobao.fleamarket.home.activity;

import android.app.Activity;

/**
 * 展示开屏广告的页面
 */
public interface AdvertShower {

    Activity getActivity();

    /** @param assetType "img" 或 "video" */
    void showAdvert(String assetType);
}
