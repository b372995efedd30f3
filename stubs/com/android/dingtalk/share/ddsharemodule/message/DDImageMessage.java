// Stand-in for the DingTalk share SDK (com.android.dingtalk.share), which can't be had: a message
// is handed to the DingTalk app by intent when it is installed.
package com.android.dingtalk.share.ddsharemodule.message;

public class DDImageMessage {
    public String mImagePath;
    public String mImageUrl;

    @Override
    public String toString() {
        return "DDImageMessage" + " mImagePath=" + mImagePath + " mImageUrl=" + mImageUrl;
    }
}
