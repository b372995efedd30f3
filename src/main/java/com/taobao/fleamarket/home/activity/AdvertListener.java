package com.taobao.fleamarket.home.activity;

import com.alimm.xadsdk.business.splashad.SplashAdListener;

/**
 * 开屏广告的拉取结果
 */
public abstract class AdvertListener implements SplashAdListener {
}
