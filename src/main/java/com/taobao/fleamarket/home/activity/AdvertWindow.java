package com.taobao.fleamarket.home.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alimm.xadsdk.business.common.model.AdInfo;
import com.taobao.fleamarket.home.view.SplashScreenView;

/**
 * 在首页上以浮层展示开屏广告，结束后移除
 */
public class AdvertWindow {

    public static void show(final Activity activity, AdInfo adInfo, String assetType) {
        if (activity == null || activity.isFinishing() || adInfo == null) {
            return;
        }
        Advert.bindShower(activity, new AdvertShower() {
            @Override
            public Activity getActivity() {
                return activity;
            }

            @Override
            public void showAdvert(String type) {
            }
        });
        final View view = Advert.createAdView(assetType);
        if (view == null) {
            return;
        }
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (view instanceof SplashScreenView) {
            ((SplashScreenView) view).setOnFinishListener(new SplashScreenView.OnFinishListener() {
                @Override
                public void onFinish() {
                    content.removeView(view);
                    Advert.clear();
                }
            });
        }
        content.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }
}
