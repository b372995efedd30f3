package com.taobao.idlefish.live.activity;

import com.taobao.tblive_opensdk.TBLivePushCenter;

/**
 * "结束"：确认是否终止直播
 */
final class LivePushActivity$10 implements TBLivePushCenter.CloseClickListener {

    private final LivePushActivity activity;

    LivePushActivity$10(LivePushActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCloseClick() {
        activity.showEndLiveDialog();
    }
}
