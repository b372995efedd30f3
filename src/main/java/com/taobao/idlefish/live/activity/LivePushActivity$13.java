package com.taobao.idlefish.live.activity;

import android.content.DialogInterface;

/**
 * "终止直播"：结束推流，页面随之关闭
 */
final class LivePushActivity$13 implements DialogInterface.OnClickListener {

    private final LivePushActivity activity;

    LivePushActivity$13(LivePushActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (activity.mTBLivePushCenter != null && activity.mTBLivePushCenter.getLiveId() != null) {
            activity.mTBLivePushCenter.stopLive();
        } else {
            activity.finish();
        }
    }
}
