/*
 * Shows an upgrade prompt when the remote config's latest_version_code is above this install's
 * versionCode and a download url is set. Returns true only when the dialog was shown. The positive
 * button opens the url with ACTION_VIEW.
 */
package com.taobao.idlefish.upgrade.traceable;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs;
import com.taobao.idlefish.xmc.XModuleCenter;

/**
 * 升级检查：远端配置 android_switch_high 组下 latest_version_code 大于本机版本时，
 * 提示去 latest_version_url 下载
 */
public class Upgrade {

    public static boolean check(final Activity activity) {
        // Without an activity or ready remote config there is nothing to compare, so no prompt is
        // shown.
        if (activity == null || !XModuleCenter.moduleReady(PRemoteConfigs.class)) {
            return false;
        }
        PRemoteConfigs configs = XModuleCenter.moduleForProtocol(PRemoteConfigs.class);
        // A missing config value gives 0, which is never above a positive installed versionCode.
        long latest = configs.getValue("android_switch_high", "latest_version_code", 0L);
        final String url = configs.getValue("android_switch_high", "latest_version_url", "");
        long current;
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            current = info.versionCode;
        } catch (Throwable e) {
            return false;
        }
        // For example, latest 120 with current 118 shows the dialog, while latest 118 with current
        // 118, or an empty url, returns false.
        if (latest <= current || TextUtils.isEmpty(url)) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setMessage("发现新版本，是否升级？")
                .setNegativeButton("以后再说", null)
                .setPositiveButton("升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Failing to start the activity, for example when no app can open the
                            // url, is caught and ignored, and the dialog still closes.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (Throwable e) {
                            // 没有可以打开下载地址的应用
                        }
                    }
                })
                .show();
        return true;
    }
}
