// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which can't be had. Signing in to Weibo is a
// sign-in service and is not rebuilt: authorizing always fails here. A share is handed to the
// Weibo app by intent when it is installed; its result comes back through doResultIntent.
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {
    private final String errorCode;
    private final String errorMessage;

    public WbConnectErrorMessage(String errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return errorCode + ": " + errorMessage;
    }
}
