// Stand-in for the DingTalk share SDK (com.android.dingtalk.share), which can't be had: a message
// is handed to the DingTalk app by intent when it is installed.
package com.android.dingtalk.share.ddsharemodule.message;

public class DDTextMessage {
    public String mText;

    @Override
    public String toString() {
        return "DDTextMessage" + " mText=" + mText;
    }
}
