package com.taobao.idlefish.live.activity;

import android.content.DialogInterface;

/**
 * 权限弹窗的"关闭页面"
 */
final class LivePushActivity$7 implements DialogInterface.OnClickListener {

    private final LivePushActivity activity;

    LivePushActivity$7(LivePushActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
