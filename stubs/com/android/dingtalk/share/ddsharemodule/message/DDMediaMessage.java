// Stand-in for the DingTalk share SDK (com.android.dingtalk.share), which can't be had: a message
// is handed to the DingTalk app by intent when it is installed.
package com.android.dingtalk.share.ddsharemodule.message;

public class DDMediaMessage {
    public Object mMediaObject;
    public String mTitle;
    public String mContent;
    public String mThumbUrl;
}
