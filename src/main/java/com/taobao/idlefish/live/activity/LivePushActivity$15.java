package com.taobao.idlefish.live.activity;

/**
 * 弹层页面加载失败时收起弹层
 */
final class LivePushActivity$15 implements LivePushActivity$WeexView.LoadListener {

    private final LivePushActivity activity;

    LivePushActivity$15(LivePushActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(String url) {
    }

    @Override
    public void onFail(String url, String msg) {
        LivePushActivity.printLog("popup load failed: " + url + " " + msg);
        activity.hideWeexPopup();
    }
}
