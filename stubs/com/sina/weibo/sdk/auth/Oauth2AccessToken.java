// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which can't be had. Signing in to Weibo is a
// sign-in service and is not rebuilt: authorizing always fails here. A share is handed to the
// Weibo app by intent when it is installed; its result comes back through doResultIntent.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private String token;
    private long expiresTime;

    public Oauth2AccessToken() {
    }

    public Oauth2AccessToken(String token, long expiresTime) {
        this.token = token;
        this.expiresTime = expiresTime;
    }

    public String getToken() {
        return token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public boolean isSessionValid() {
        return token != null && !token.isEmpty() && System.currentTimeMillis() < expiresTime;
    }
}
