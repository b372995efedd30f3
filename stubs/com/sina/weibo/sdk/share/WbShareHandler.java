// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which can't be had. Signing in to Weibo is a
// sign-in service and is not rebuilt: authorizing always fails here. A share is handed to the
// Weibo app by intent when it is installed; its result comes back through doResultIntent.
package com.sina.weibo.sdk.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    /** The extra of the result intent: 0 success, 1 cancel, 2 fail. */
    public static final String EXTRA_RESULT = "_weibo_resp_errcode";
    static final String WEIBO_PACKAGE = "com.sina.weibo";

    private final Context context;
    private boolean registered;

    public WbShareHandler(Context context) {
        this.context = context;
    }

    public boolean registerApp() {
        registered = true;
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean onlyClient) {
        if (!registered || message == null) {
            return;
        }
        Intent intent = new Intent("com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY").setPackage(WEIBO_PACKAGE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (message.textObject != null) {
            intent.putExtra("text", message.textObject.text);
        }
        if (message.mediaObject != null) {
            intent.putExtra("url", message.mediaObject.actionUrl).putExtra("title", message.mediaObject.title);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no Weibo app: nothing is shared, and no result comes back
        }
    }

    public void doResultIntent(Intent data, WbShareCallback callback) {
        if (data == null || callback == null) {
            return;
        }
        switch (data.getIntExtra(EXTRA_RESULT, 2)) {
            case 0:
                callback.onWbShareSuccess();
                break;
            case 1:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
                break;
        }
    }
}
