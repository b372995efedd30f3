package com.taobao.idlefish.live.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 直播界面要求打开一个页面（extra "url"）：在弹层里打开，带上鱼塘信息
 */
final class LivePushActivity$2 extends BroadcastReceiver {

    private final LivePushActivity activity;

    LivePushActivity$2(LivePushActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String url = intent.getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("fishPoolId", activity.mFishPoolId);
        params.put("fishPoolName", activity.mFishPoolName);
        activity.showWeexPopup(activity.getRenderUrl(activity.getWeexUrl(url)), params);
    }
}
