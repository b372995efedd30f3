// Stand-in for the DingTalk share SDK (com.android.dingtalk.share), which can't be had: a message
// is handed to the DingTalk app by intent when it is installed.
package com.android.dingtalk.share.ddsharemodule;

import android.content.Context;
import android.content.Intent;

import com.alipay.share.sdk.openapi.APAPIFactory;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;

public class DDShareApiFactory {
    static final String DD_PACKAGE = "com.alibaba.android.rimet";

    public static IDDShareApi createDDShareApi(final Context context, final String appId) {
        return new IDDShareApi() {
            @Override
            public boolean isDDAppInstalled() {
                return APAPIFactory.isInstalled(context, DD_PACKAGE);
            }

            @Override
            public boolean isDDSupportAPI() {
                // Here any installed DingTalk counts as supporting the API, while the DingTalk SDK
                // checks that the installed version supports sharing.
                return isDDAppInstalled();
            }

            @Override
            public boolean sendReq(SendMessageToDD.Req req) {
                if (req == null || req.mMediaMessage == null || req.mMediaMessage.mMediaObject == null || appId == null) {
                    return false;
                }
                Intent intent = new Intent("com.alibaba.android.rimet.share").setPackage(DD_PACKAGE)
                        .putExtra("appId", appId)
                        .putExtra("title", req.mMediaMessage.mTitle)
                        .putExtra("content", req.mMediaMessage.mContent)
                        .putExtra("thumbUrl", req.mMediaMessage.mThumbUrl)
                        .putExtra("object", req.mMediaMessage.mMediaObject.toString())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return APAPIFactory.startShare(context, intent);
            }
        };
    }
}
