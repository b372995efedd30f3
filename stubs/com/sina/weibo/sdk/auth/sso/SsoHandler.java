// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which can't be had. Signing in to Weibo is a
// sign-in service and is not rebuilt: authorizing always fails here. A share is handed to the
// Weibo app by intent when it is installed; its result comes back through doResultIntent.
package com.sina.weibo.sdk.auth.sso;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
    public SsoHandler(Context context) {
    }

    /**
     * The sign-in service can't be reached: the listener hears of the failure at once.
     */
    public void authorize(WbAuthListener listener) {
        listener.onFailure(new WbConnectErrorMessage("-1", "Weibo sign-in is not available"));
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
