package com.taobao.idlefish.live.activity;

import android.content.DialogInterface;

/**
 * "暂时退出"：离开页面，直播不终止
 */
final class LivePushActivity$14 implements DialogInterface.OnClickListener {

    private final LivePushActivity activity;

    LivePushActivity$14(LivePushActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
