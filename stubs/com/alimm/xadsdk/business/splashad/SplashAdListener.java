/*
 * Stand-in for the splash ad SDK's request callback (com.alimm.xadsdk).
 */
package com.alimm.xadsdk.business.splashad;

import com.alimm.xadsdk.business.common.model.AdInfo;

import java.util.List;

public interface SplashAdListener {
    void onSuccess(List<AdInfo> list);

    void onFailed(String error);
}
