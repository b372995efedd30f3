package com.taobao.idlefish.live.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.taobao.tblive_opensdk.TBLivePushCenter;

/**
 * "分享"：用系统分享发出直播间
 */
final class LivePushActivity$9 implements TBLivePushCenter.ShareClickListener {

    private final LivePushActivity activity;

    LivePushActivity$9(LivePushActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShareClick(String liveId) {
        if (TextUtils.isEmpty(liveId)) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, "我正在闲鱼直播，直播间 " + liveId);
        activity.startActivity(Intent.createChooser(send, "分享直播"));
    }
}
