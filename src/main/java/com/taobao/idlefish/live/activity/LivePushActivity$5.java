package com.taobao.idlefish.live.activity;

import com.taobao.tblive_opensdk.TBLivePushCenter;

/**
 * 开播后上报直播来源；直播结束后关闭页面
 */
final class LivePushActivity$5 implements TBLivePushCenter.LiveStateListener {

    private final LivePushActivity activity;

    LivePushActivity$5(LivePushActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLiveStarted(String liveId) {
        activity.updateLiveSource();
    }

    @Override
    public void onLiveStopped() {
        activity.finish();
    }
}
