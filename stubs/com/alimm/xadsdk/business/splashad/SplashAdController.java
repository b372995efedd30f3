/*
 * Stand-in for the splash ad SDK's controller (com.alimm.xadsdk): asks the manager for the ads
 * to show (none unless a test set them) and passes clicks and errors back to it.
 */
package com.alimm.xadsdk.business.splashad;

import android.content.Context;

import com.alimm.xadsdk.AdSdkManager;
import com.alimm.xadsdk.business.common.model.AdInfo;

import java.util.List;
import java.util.Map;

public class SplashAdController {

    private final Context context;

    public SplashAdController(Context context) {
        this.context = context;
    }

    public void getAdAsync(Map<String, String> params, SplashAdListener listener) {
        List<AdInfo> ads = AdSdkManager.getInstance().getAds();
        if (ads.isEmpty()) {
            listener.onFailed("no ad");
        } else {
            listener.onSuccess(ads);
        }
    }

    public void onAdClick(AdInfo info) {
        AdSdkManager.getInstance().record("click:" + info.getIdentifier());
    }

    public void onAdError(String identifier, int errorCode, String msg) {
        AdSdkManager.getInstance().record("error:" + identifier + ":" + errorCode);
    }
}
