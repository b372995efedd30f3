// Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi), which can't be had: a message
// is handed to the Alipay app by intent when it is installed.
package com.alipay.share.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class APAPIFactory {
    static final String ZFB_PACKAGE = "com.eg.android.AlipayGphone";

    public static IAPApi createZFBApi(final Context context, final String appId, boolean checkSignature) {
        return new IAPApi() {
            @Override
            public boolean isZFBAppInstalled() {
                return isInstalled(context, ZFB_PACKAGE);
            }

            @Override
            public boolean isZFBSupportAPI() {
                return isZFBAppInstalled();
            }

            @Override
            public boolean sendReq(SendMessageToZFB.Req req) {
                if (req == null || req.message == null || req.message.mediaObject == null) {
                    return false;
                }
                Intent intent = new Intent("com.alipay.share").setPackage(ZFB_PACKAGE)
                        .putExtra("appId", appId)
                        .putExtra("transaction", req.transaction)
                        .putExtra("title", req.message.title)
                        .putExtra("description", req.message.description)
                        .putExtra("thumbUrl", req.message.thumbUrl)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return startShare(context, intent);
            }
        };
    }

    /** Whether the app of pkg is installed; the DingTalk and Feiliao stand-ins ask it too. */
    public static boolean isInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Hands the share intent to its app; false when none takes it. */
    public static boolean startShare(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
