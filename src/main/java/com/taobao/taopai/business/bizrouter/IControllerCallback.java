package com.taobao.taopai.business.bizrouter;

import android.app.Activity;
import android.content.Intent;

/**
 * Receives the results and new intents of the routed activities.
 */
public interface IControllerCallback {
    void onOnActivityResult(int requestCode, int resultCode, Intent data, Activity activity);

    void onOnNewIntent(Intent intent, Activity activity);
}
