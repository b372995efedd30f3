// Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi), which can't be had: a message
// is handed to the Alipay app by intent when it is installed.
package com.alipay.share.sdk.openapi;

public class APMediaMessage {
    public Object mediaObject;
    public String title;
    public String description;
    public String thumbUrl;
}
