// Stand-in for the QQ open SDK (com.tencent.tauth, com.tencent.open), which can't be had: a share
// is handed to the QQ app by intent when it is installed, else reported as an error.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.open.utils.Util;

public class Tencent {
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, "to_fri", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, "to_qzone", params, listener);
    }

    private void share(Activity activity, String target, Bundle params, IUiListener listener) {
        if (!Util.isMobileQQSupportShare(activity)) {
            listener.onError(new UiError(-6, "QQ is not installed", null));
            return;
        }
        Uri.Builder uri = new Uri.Builder().scheme("mqqapi").authority("share").appendPath(target)
                .appendQueryParameter("share_id", appId);
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value != null) {
                uri.appendQueryParameter(key, String.valueOf(value));
            }
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri.build()).setPackage(Util.QQ_PACKAGE));
            // The QQ SDK reports a share's outcome only after QQ hands its result back to the app,
            // but this stub calls onComplete(null) as soon as QQ's activity starts.
            listener.onComplete(null);
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-6, "QQ can't share", e.getMessage()));
        }
    }
}
