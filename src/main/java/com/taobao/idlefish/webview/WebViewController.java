/*
 * Builds the hybrid-page intent from a URL and title and starts it from the given context.
 */
package com.taobao.idlefish.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens an H5 page in WebHybridActivity.
 */
public class WebViewController {

    public static void startActivity(Context context, String url, String title) {
        Intent intent = WebViewIntentImpl.createWebHybridIntent(context, url, title);
        // Starting an activity from a non-Activity context, such as an Application, needs
        // FLAG_ACTIVITY_NEW_TASK, or Android refuses the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
