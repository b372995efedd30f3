package com.taobao.idlefish.live.activity;

import android.content.DialogInterface;

/**
 * 终止直播确认框的"取消"
 */
final class LivePushActivity$12 implements DialogInterface.OnClickListener {

    private final LivePushActivity activity;

    LivePushActivity$12(LivePushActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
