// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which can't be had. Signing in to Weibo is a
// sign-in service and is not rebuilt: authorizing always fails here. A share is handed to the
// Weibo app by intent when it is installed; its result comes back through doResultIntent.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public final String appKey;
    public final String redirectUrl;
    public final String scope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }
}
