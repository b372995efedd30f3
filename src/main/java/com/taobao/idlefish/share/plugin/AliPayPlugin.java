/*
 * Shares a ShareInfo to Alipay through the Alipay share SDK and reports progress through
 * IShareCallback. share first checks that Alipay is installed and supports the API, and reports a
 * failure message otherwise. It then copies scene data into static fields of ShareEntryActivity,
 * builds a text, image or web page message from contentType, and sends it. isAppSupport repeats
 * the same two checks without sending, using the app id from the PEnv module.
 */
package com.taobao.idlefish.share.plugin;

import android.content.Context;

import com.alipay.share.sdk.openapi.APAPIFactory;
import com.alipay.share.sdk.openapi.APImageObject;
import com.alipay.share.sdk.openapi.APMediaMessage;
import com.alipay.share.sdk.openapi.APTextObject;
import com.alipay.share.sdk.openapi.APWebPageObject;
import com.alipay.share.sdk.openapi.IAPApi;
import com.alipay.share.sdk.openapi.SendMessageToZFB;
import com.taobao.idlefish.apshare.ShareEntryActivity;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.protocol.share.IShareCallback;
import com.taobao.idlefish.protocol.share.ISharePlugin;
import com.taobao.idlefish.protocol.share.ShareInfo;
import com.taobao.idlefish.protocol.share.ShareParams.MessageType;
import com.taobao.idlefish.protocol.share.SharePlatform;
import com.taobao.idlefish.protocol.share.SharePluginInfo;
import com.taobao.idlefish.share.R;
import com.taobao.idlefish.xframework.util.StringUtil;
import com.taobao.idlefish.xmc.XModuleCenter;

public class AliPayPlugin implements ISharePlugin {
    private static final String APPID = "YOUR_ALIPAY_APP_ID";

    @Override
    public void share(ShareInfo shareInfo, Context activity, IShareCallback callback) {
        // The API object is created on every call, so each share repeats the install and support
        // checks.
        IAPApi api = APAPIFactory.createZFBApi(activity,
                XModuleCenter.moduleForProtocol(PEnv.class).getAlipyAppId(), false);
        if (!api.isZFBAppInstalled()) {
            if (callback != null) {
                callback.onShareFailure("您未安装支付宝或支付宝版本过低，试试其他途径分享吧~");
            }
        } else if (!api.isZFBSupportAPI()) {
            if (null != callback) {
                callback.onShareFailure("亲，请升级支付宝哦~!");
            }
        } else {

            // These static fields are shared by all Alipay shares; each call overwrites the values
            // left by the previous one.
            applyShareEntryParams(shareInfo);

            if (null != callback) {
                callback.onShareStart();
            }

            // Any contentType other than TEXT or IMAGE, including null, is sent as a web page with
            // the image as thumbnail.
            APMediaMessage message = new APMediaMessage();
            if (StringUtil.isEqual(shareInfo.contentType, MessageType.TEXT.getValue())) {
                APTextObject obj = new APTextObject();
                obj.text = shareInfo.text;
                message.mediaObject = obj;
            } else if (StringUtil.isEqual(shareInfo.contentType, MessageType.IMAGE.getValue())) {
                // Both the local path and the remote URL are passed on; either may be null.
                APImageObject obj = new APImageObject();
                obj.imagePath = shareInfo.imagePath;
                obj.imageUrl = shareInfo.image;
                message.mediaObject = obj;
            } else {
                APWebPageObject webpage = new APWebPageObject();
                webpage.webpageUrl = shareInfo.link;
                message.mediaObject = webpage;
                message.thumbUrl = shareInfo.image;
            }
            // Title and description are set for every message type, not only for web pages.
            message.title = shareInfo.title;
            message.description = shareInfo.text;

            SendMessageToZFB.Req req = new SendMessageToZFB.Req();
            req.message = message;
            // The transaction id is "webpage" plus the current time in milliseconds for every
            // message type, e.g. "webpage123" when the clock reads 123.
            req.transaction = buildTransaction("webpage");
            boolean sendReq = api.sendReq(req);
            // Success is reported from sendReq's return value alone; no later confirmation is
            // awaited here.
            if (sendReq) {
                if (callback != null) {
                    callback.onShareSuccess();
                }
                return;
            }

            if (null != callback) {
                // A failed send reports an empty message.
                callback.onShareFailure("");
            }
        }

    }

    @Override
    public boolean isEnable() {
        // Always enabled; availability on the device is checked by isAppSupport instead.
        return true;
    }

    @Override
    public boolean isAppSupport(Context activity) {
        IAPApi api = APAPIFactory.createZFBApi(activity,
                XModuleCenter.moduleForProtocol(PEnv.class).getAlipyAppId(), false);
        if (!api.isZFBAppInstalled()) {
            return false;
        }
        if (!api.isZFBSupportAPI()) {
            return false;
        }
        return true;
    }

    @Override
    public SharePluginInfo getSharePluginInfo() {
        return new SharePluginInfo(SharePlatform.Alipay, "支付宝",
                R.drawable.share_comui_share_alipay);
    }

    @Override
    public boolean isExclusively() {
        return false;
    }

    /**
     * Operator precedence makes this type + millis when type is non-null, and millis alone when it
     * is null.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

    private void applyShareEntryParams(ShareInfo shareInfo) {
        ShareEntryActivity.bizId = shareInfo.sceneId;
        ShareEntryActivity.fishPoolId = shareInfo.fishPoolId;
        ShareEntryActivity.shareType = shareInfo.sceneType;
    }
}
