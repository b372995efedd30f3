/*
 * Receives WeChat share results. On creation and on each new intent, it hands its intent and the
 * WeChat app key to ShareWeixinController.handleIntent and registers itself as the event handler.
 * onResp turns the response code into a toast message plus a success or failure report, then
 * finishes the activity. The static fields are only read here: they pick the platform reported to
 * monitoring and supply the values sent with the points report.
 */
package com.taobao.idlefish.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.idlefish.router.Router;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.protocol.share.SharePlatform;
import com.taobao.idlefish.protocol.tbs.AppMonitorEvent;
import com.taobao.idlefish.protocol.tbs.PAppMonitor;
import com.taobao.idlefish.share.ShareInfoFilter;
import com.taobao.idlefish.share.ShareUtil;
import com.taobao.idlefish.share.plugin.weixin.ShareWeixinController;
import com.taobao.idlefish.xframework.util.Log;
import com.taobao.idlefish.xmc.XModuleCenter;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调页面
 */
@Router(host = "WXEntry")
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * When true, WeixinFriend instead of Weixin is the platform reported to monitoring. It is
     * static and is not reset here, so it keeps its value across shares.
     */
    public static boolean isWeixinFriend = false;//是否是微信好友
    public static String bizId;
    public static String fishPoolId;
    public static String shareType;

    private void onFail() {
        SharePlatform platform = SharePlatform.Weixin;
        if (isWeixinFriend) {
            platform = SharePlatform.WeixinFriend;
        }
        try {
            XModuleCenter.moduleForProtocol(PAppMonitor.class).alarmCommitFail(AppMonitorEvent.SHARE_RESULT, platform.getValue());
        } catch (Exception e) {
        }
    }

    private void onSuccess() {
        // The points report runs outside the try. Only monitoring exceptions are swallowed, so a
        // monitoring failure does not stop the toast and finish.
        ShareInfoFilter.reportShareToEarnPoint(this, shareType, bizId, fishPoolId);

        SharePlatform platform = SharePlatform.Weixin;
        if (isWeixinFriend) {
            platform = SharePlatform.WeixinFriend;
        }
        try {
            XModuleCenter.moduleForProtocol(PAppMonitor.class).alarmCommitSuccess(AppMonitorEvent.SHARE_RESULT, platform.getValue());
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareWeixinController.handleIntent(this, XModuleCenter.moduleForProtocol(PEnv.class).getWeixinAppKey(), getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so the call below handles the fresh
        // response rather than the one the activity was created with.
        setIntent(intent);
        ShareWeixinController.handleIntent(this, XModuleCenter.moduleForProtocol(PEnv.class).getWeixinAppKey(), getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.e("xxxxxxxx", "onReq");
        //微信请求用户回调
    }

    @Override
    public void onResp(BaseResp resp) {
        String result = "";
        // Only ERR_OK counts as success and shows an empty message. Cancel, auth denied and every
        // other code are reported as failures, each with its own text.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = "";
                onSuccess();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "取消分享";
                onFail();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "分享失败";
                onFail();
                break;
            default:
                result = "未知错误";
                onFail();
                break;
        }
        ShareUtil.showToast(WXEntryActivity.this, result);
        finish();

    }
}
