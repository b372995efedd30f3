package com.taobao.idlefish.live.activity;

import com.taobao.tblive_opensdk.TBLivePushCenter;

import java.util.Map;

/**
 * 直播SDK要求打开的页面（卡片等）在弹层里打开
 */
final class LivePushActivity$11 implements TBLivePushCenter.PopupListener {

    private final LivePushActivity activity;

    LivePushActivity$11(LivePushActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOpenUrl(String url, Map<String, Object> params) {
        activity.showWeexPopup(activity.getRenderUrl(activity.getWeexUrl(url)), params);
    }
}
