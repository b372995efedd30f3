// Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi), which can't be had: a message
// is handed to the Alipay app by intent when it is installed.
package com.alipay.share.sdk.openapi;

public interface IAPApi {
    boolean isZFBAppInstalled();

    boolean isZFBSupportAPI();

    boolean sendReq(SendMessageToZFB.Req req);
}
