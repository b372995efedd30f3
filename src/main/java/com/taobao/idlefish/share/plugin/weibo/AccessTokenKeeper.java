/*
 * Persists a Weibo Oauth2AccessToken's token string and expiry time in a private SharedPreferences
 * file and rebuilds a token from them. With nothing saved, readAccessToken returns a token built
 * from null and 0. apply writes to disk asynchronously.
 */
package com.taobao.idlefish.share.plugin.weibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token between runs.
 */
public class AccessTokenKeeper {
    private static final String PREFS = "weibo_access_token";

    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return new Oauth2AccessToken(prefs.getString("token", null), prefs.getLong("expires", 0));
    }

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("token", token.getToken())
                .putLong("expires", token.getExpiresTime())
                .apply();
    }
}
