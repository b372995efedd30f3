/*
 * Shares a ShareInfo to DingTalk through the DingTalk share SDK. share runs shareIfInstalled,
 * which requires DingTalk to be installed and to support the API, a non-empty app key from the
 * PEnv module, and a context that is an Activity. Only then does shareByType store scene data in
 * static fields of DDShareActivity and pick a text, image or web page sender from contentType.
 * Each sender wraps a DDMediaMessage in a SendMessageToDD request and returns sendReq's result,
 * which decides between onShareSuccess and onShareFailure. isAppSupport checks only installation
 * and API support, so it can return true where share still fails the key or context check.
 */
package com.taobao.idlefish.share.plugin;

import android.app.Activity;
import android.content.Context;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.DDImageMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDMediaMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDTextMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDWebpageMessage;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;
import com.taobao.idlefish.ddshare.DDShareActivity;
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

import java.io.File;

public class DingTalkPlugin implements ISharePlugin {

    @Override
    public void share(ShareInfo shareInfo, Context activity, IShareCallback callback) {
        shareIfInstalled(activity, shareInfo, callback);
    }

    private void shareByType(Context activity, IDDShareApi api, ShareInfo shareInfo,
            IShareCallback callback) {
        // A null activity or shareInfo skips onShareStart and reports a data failure directly.
        if (null != activity && null != shareInfo) {
            boolean isSucceed = false;
            if (null != callback) {
                callback.onShareStart();
            }

            // Static fields shared by every DingTalk share; each call overwrites the previous
            // scene values before sending.
            DDShareActivity.bizId = shareInfo.sceneId;
            DDShareActivity.fishPoolId = shareInfo.fishPoolId;
            DDShareActivity.shareType = shareInfo.sceneType;
            // Any contentType other than TEXT or IMAGE, including null, is shared as a web page.
            if (StringUtil.isEqual(shareInfo.contentType, MessageType.TEXT.getValue())) {
                isSucceed = sendText(api, shareInfo.text);
            } else if (StringUtil.isEqual(shareInfo.contentType, MessageType.IMAGE.getValue())) {
                // A local image path takes priority over the image URL; with neither,
                // onShareFailure receives "no pic" and nothing is sent.
                if (!StringUtil.isEmpty(shareInfo.imagePath)) {
                    isSucceed = sendImageFile(api, shareInfo.imagePath);
                } else if (!StringUtil.isEmpty(shareInfo.image)) {
                    isSucceed = sendImageUrl(api, shareInfo.image);
                } else {
                    if (callback != null) {
                        callback.onShareFailure("no pic");
                    }
                }
            } else {
                // When a local path is present it is used as the thumbnail, otherwise the image
                // URL is; both go through the same thumb field.
                if (!StringUtil.isEmpty(shareInfo.imagePath)) {
                    isSucceed = sendWebpage(api, shareInfo.title, shareInfo.text, shareInfo.link, shareInfo.imagePath);
                } else {
                    isSucceed = sendWebpage(api, shareInfo.title, shareInfo.text, shareInfo.link, shareInfo.image);
                }
            }

            // Success here is sendReq's return value; no later confirmation is awaited.
            if (isSucceed) {
                if (callback != null) {
                    callback.onShareSuccess();
                }
            } else {
                if (callback != null) {
                    callback.onShareFailure("钉钉分享失败");
                }
            }
        } else {
            if (callback != null) {
                callback.onShareFailure("数据异常，钉钉分享失败");
            }
        }
    }

    private void shareIfInstalled(Context activity, ShareInfo shareInfo,
            IShareCallback callback) {
        // The api is built with the key before the key is checked, so the install checks run even
        // when the key is empty.
        String clientId = XModuleCenter.moduleForProtocol(PEnv.class).getDingtalkAppKey();
        IDDShareApi api = DDShareApiFactory
                .createDDShareApi(activity, clientId);
        if (api.isDDAppInstalled() && api.isDDSupportAPI()) {
            // The same "app id not registered" failure covers both an empty key and a non-Activity
            // context such as an application context.
            if (StringUtil.isEmpty(clientId) || !(activity instanceof Activity)) {
                if (callback != null) {
                    callback.onShareFailure("还未注册钉钉appId，暂无法分享到钉钉");
                }
            } else {
                shareByType(activity, api, shareInfo, callback);
            }
        } else {
            if (callback != null) {
                callback.onShareFailure("您未安装钉钉或钉钉版本过低，试试其他途径分享吧~");
            }
        }
    }

    /**
     * Wraps a web page object with title, content and thumbnail; imageUrlOrPath may be a URL, a
     * local path or null.
     */
    private boolean sendWebpage(IDDShareApi api, String title, String content, String webPageUrl, String imageUrlOrPath) {
        DDWebpageMessage webPageObject = new DDWebpageMessage();
        webPageObject.mUrl = webPageUrl;
        DDMediaMessage mediaMessage = new DDMediaMessage();
        mediaMessage.mMediaObject = webPageObject;
        mediaMessage.mTitle = title;
        mediaMessage.mContent = content;
        mediaMessage.mThumbUrl = imageUrlOrPath;
        SendMessageToDD.Req req = new SendMessageToDD.Req();
        req.mMediaMessage = mediaMessage;
        return api.sendReq(req);
    }

    private boolean sendImageFile(IDDShareApi api, String imageFilePath) {
        // A missing file returns false without sending, which shareByType reports as a failure.
        File file = new File(imageFilePath);
        //检验文件是否存在
        if (!file.exists()) {
            return false;
        }
        DDImageMessage imageObject = new DDImageMessage();
        imageObject.mImagePath = imageFilePath;
        // 初始化多媒体消息对象
        DDMediaMessage mediaMessage = new DDMediaMessage();
        mediaMessage.mMediaObject = imageObject;
        SendMessageToDD.Req req = new SendMessageToDD.Req();
        req.mMediaMessage = mediaMessage;
        return api.sendReq(req);
    }

    /**
     * Text is passed to the SDK as given, null included.
     */
    private boolean sendText(IDDShareApi api, String text) {
        DDTextMessage textObject = new DDTextMessage();
        textObject.mText = text;
        DDMediaMessage mediaMessage = new DDMediaMessage();
        mediaMessage.mMediaObject = textObject;
        SendMessageToDD.Req req = new SendMessageToDD.Req();
        req.mMediaMessage = mediaMessage;
        return api.sendReq(req);
    }

    /**
     * Puts the given string in the image URL field, whereas sendImageFile fills the image path
     * field.
     */
    private boolean sendImageUrl(IDDShareApi api, String imageFilePath) {
        DDImageMessage imageObject = new DDImageMessage();
        imageObject.mImageUrl = imageFilePath;
        // 初始化多媒体消息对象
        DDMediaMessage mediaMessage = new DDMediaMessage();
        mediaMessage.mMediaObject = imageObject;
        SendMessageToDD.Req req = new SendMessageToDD.Req();
        req.mMediaMessage = mediaMessage;
        return api.sendReq(req);
    }

    @Override
    public boolean isEnable() {
        // Always enabled; whether DingTalk is usable on the device is left to isAppSupport.
        return true;
    }

    @Override
    public boolean isAppSupport(Context activity) {
        // Builds a fresh api with the current app key on every check; neither the key nor the
        // context type is validated here.
        IDDShareApi api = DDShareApiFactory.createDDShareApi(activity,
                XModuleCenter.moduleForProtocol(PEnv.class).getDingtalkAppKey());
        if (!api.isDDAppInstalled()) {
            return false;
        }
        if (!api.isDDSupportAPI()) {
            return false;
        }
        return true;
    }

    @Override
    public SharePluginInfo getSharePluginInfo() {
        return new SharePluginInfo(SharePlatform.DingTalk, "钉钉", R.drawable.share_comui_share_dingtalk);
    }

    @Override
    public boolean isExclusively() {
        return false;
    }
}
