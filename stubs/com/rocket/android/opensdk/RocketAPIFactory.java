// Stand-in for the Feiliao share SDK (com.rocket.android.opensdk), which can't be had: a message
// is handed to the Feiliao app by intent when it is installed.
package com.rocket.android.opensdk;

import android.content.Context;
import android.content.Intent;

import com.alipay.share.sdk.openapi.APAPIFactory;
import com.rocket.android.opensdk.message.RocketShareMessage;

public class RocketAPIFactory {
    static final String ROCKET_PACKAGE = "com.feiliao.flipchat.android";

    public static IRocketAPI createRocketAPI(final Context context, final String appId, boolean checkSignature) {
        return new IRocketAPI() {
            @Override
            public boolean isRocketInstalled() {
                return APAPIFactory.isInstalled(context, ROCKET_PACKAGE);
            }

            @Override
            public boolean isRocketSupportAPI() {
                return isRocketInstalled();
            }

            @Override
            public boolean sendReq(RocketShareMessage.Req req) {
                if (req == null || req.mMediaContent == null || req.mMediaContent.mMediaObject == null) {
                    return false;
                }
                Intent intent = new Intent("com.rocket.android.share").setPackage(ROCKET_PACKAGE)
                        .putExtra("appId", appId)
                        .putExtra("title", req.mMediaContent.mTitle)
                        .putExtra("content", req.mMediaContent.mContent)
                        .putExtra("thumbUrl", req.mMediaContent.mThumbUrl)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return APAPIFactory.startShare(context, intent);
            }
        };
    }
}
