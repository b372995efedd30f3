// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which can't be had. Signing in to Weibo is a
// sign-in service and is not rebuilt: authorizing always fails here. A share is handed to the
// Weibo app by intent when it is installed; its result comes back through doResultIntent.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {

    /**
     * Nothing to set up: no Weibo service is reached.
     */
    public static void install(Context context, AuthInfo info) {
    }
}
