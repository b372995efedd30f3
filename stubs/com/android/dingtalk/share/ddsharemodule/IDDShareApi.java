// Stand-in for the DingTalk share SDK (com.android.dingtalk.share), which can't be had: a message
// is handed to the DingTalk app by intent when it is installed.
package com.android.dingtalk.share.ddsharemodule;

import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;

public interface IDDShareApi {
    boolean isDDAppInstalled();

    boolean isDDSupportAPI();

    boolean sendReq(SendMessageToDD.Req req);
}
