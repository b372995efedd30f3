package com.taobao.idlefish.live.activity;

import com.taobao.idlefish.protocol.net.IApiCallback;
import com.taobao.idlefish.protocol.net.ResponseParameter;

/**
 * 直播来源上报的结果
 */
final class LivePushActivity$4 extends IApiCallback<ResponseParameter> {

    private final LivePushActivity activity;

    LivePushActivity$4(LivePushActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ResponseParameter response) {
        LivePushActivity.printLog("updateLiveSource success, live=" + activity.mUnique);
    }

    @Override
    public void onFail(int errorCode, String errorMsg) {
        LivePushActivity.printLog("updateLiveSource failed: " + errorCode + " " + errorMsg);
    }
}
