package com.taobao.idlefish.live.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 权限弹窗的"应用授权"：打开本应用的系统设置页去授权
 */
final class LivePushActivity$6 implements DialogInterface.OnClickListener {

    private final LivePushActivity activity;

    LivePushActivity$6(LivePushActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (Throwable e) {
            LivePushActivity.printLog("no settings page: " + e.getMessage());
        }
        activity.finish();
    }
}
