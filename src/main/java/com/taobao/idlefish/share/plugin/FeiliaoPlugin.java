/*
 * Shares to Feiliao through the Rocket open SDK, and only when the remote config switch is on.
 * share builds an IRocketAPI from the app id that PEnv supplies and stops with a failure message
 * if the app is missing or its API is unsupported. It then sends image content through shareImage
 * and any other content type through shareWebPage. Both paths end in a RocketShareMessage.Req
 * passed to sendReq. Success is reported as soon as the request is handed over, not from any reply
 * from the SDK.
 */
package com.taobao.idlefish.share.plugin;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.rocket.android.opensdk.IRocketAPI;
import com.rocket.android.opensdk.RocketAPIFactory;
import com.rocket.android.opensdk.message.IMediaObject;
import com.rocket.android.opensdk.message.RocketImageContent;
import com.rocket.android.opensdk.message.RocketMediaContent;
import com.rocket.android.opensdk.message.RocketShareMessage;
import com.rocket.android.opensdk.message.RocketWebPageContent;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.protocol.image.ImageLoaderListener;
import com.taobao.idlefish.protocol.image.ImageSize;
import com.taobao.idlefish.protocol.image.PImageLoader;
import com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs;
import com.taobao.idlefish.protocol.share.IShareCallback;
import com.taobao.idlefish.protocol.share.ISharePlugin;
import com.taobao.idlefish.protocol.share.ShareInfo;
import com.taobao.idlefish.protocol.share.ShareParams;
import com.taobao.idlefish.protocol.share.SharePlatform;
import com.taobao.idlefish.protocol.share.SharePluginInfo;
import com.taobao.idlefish.share.R;
import com.taobao.idlefish.share.plugin.weixin.ShareWeixinController;
import com.taobao.idlefish.xframework.util.StringUtil;
import com.taobao.idlefish.xmc.XModuleCenter;

/**
 * 飞聊分享插件
 *
 */
public class FeiliaoPlugin implements ISharePlugin {
    @Override
    public boolean isEnable() {
        // Off by default: unless the remote config key is present and true, the plugin is not
        // enabled.
        return XModuleCenter.moduleForProtocol(PRemoteConfigs.class).getValue("is_enable_feiliao_share", false);
    }

    @Override
    public boolean isExclusively() {
        // Returns true, unlike the SMS, QQ, Qzone and QR code plugins, which all return false.
        return true;
    }

    @Override
    public boolean isAppSupport(Context context) {
        // Always false whatever is installed; share does the real check itself through
        // isRocketInstalled and isRocketSupportAPI.
        return false;
    }

    @Override
    public SharePluginInfo getSharePluginInfo() {
        return new SharePluginInfo(SharePlatform.Feiliao, "飞聊",
                R.drawable.share_comui_share_feiliao);
    }

    /**
     * 分享
     * 
     * @param info
     *            PShare内部的协议分享
     * @param context
     *            分享上下文
     * @param callback
     *            分享回调函数
     */
    @Override
    public void share(ShareInfo info, Context context, IShareCallback callback) {
        String appId = XModuleCenter.moduleForProtocol(PEnv.class).getFeiliaoAppId();
        // A new API object is created on every share call, so nothing carries over between shares.
        IRocketAPI rocketAPI = RocketAPIFactory.createRocketAPI(context, appId, true);
        // Both SDK checks run before info is looked at, so a missing app gives the install message
        // even when info is null.
        if (!rocketAPI.isRocketInstalled()) {
            if (callback != null) {
                callback.onShareFailure("您未安装飞聊或飞聊版本过低，试试其他途径分享吧~~");
            }
            return;
        }
        if (!rocketAPI.isRocketSupportAPI()) {
            if (callback != null) {
                callback.onShareFailure("当前版本不支持分享到飞聊，试试其他途径分享吧~~");
            }
            return;
        }

        if (info == null) {
            callback.onShareFailure("数据为空，无法分享！");
            return;
        }
        // A contentType equal to the IMAGE message value selects the image path; any other value,
        // null included, falls through to the web page path. The cast needs an Activity context
        // and has no guard.
        if (StringUtil.isEqual(info.contentType, ShareParams.MessageType.IMAGE.getValue())) {
            shareImage((Activity)context, rocketAPI, info, callback);
        } else {
            shareWebPage((Activity)context, rocketAPI, info, callback);
        }
    }

    /**
     * A local imagePath takes priority over a network image URL. The local branch validates and
     * sends at once, while the network branch loads the image and sends from the loader callback.
     * With neither set, the share fails with an "image data empty" message.
     */
    private void shareImage(final Activity context, final IRocketAPI rocketAPI, final ShareInfo info,
            final IShareCallback listener) {
        if (!StringUtil.isNullOrEmpty(info.imagePath)) {
            // 本地图片
            RocketImageContent imgObj = new RocketImageContent(info.imagePath);
            // checkArgs is the SDK's own validation; when it fails nothing is sent and only the
            // failure callback fires.
            if (imgObj.checkArgs()) {
                sendMediaMessage(rocketAPI, imgObj);
                if (listener != null) {
                    listener.onShareSuccess();
                }
            } else {
                if (listener != null) {
                    listener.onShareFailure("内容校验失败");
                }
            }

        } else if (!StringUtil.isNullOrEmpty(info.image)) {
            // 网络图片
            XModuleCenter.moduleForProtocol(PImageLoader.class).with(context).source(info.image)
                    .imageSize(ImageSize.ORIG_JPS).listener(new ImageLoaderListener() {
                        @Override
                        public void onLoadingStart() {

                        }

                        @Override
                        public void onLoadingComplete(int requestId, int status, Drawable drawable) {
                            // The loaded Drawable is turned into a Bitmap with the WeChat
                            // controller's helper before it is wrapped as image content.
                            RocketImageContent imgObj = new RocketImageContent(
                                    ShareWeixinController.getBitmap(drawable));
                            if (imgObj.checkArgs()) {
                                sendMediaMessage(rocketAPI, imgObj);
                                if (listener != null) {
                                    listener.onShareSuccess();
                                }
                            } else {
                                if (listener != null) {
                                    listener.onShareFailure("内容校验失败");
                                }
                            }
                        }

                        @Override
                        public void onLoadingFailed(Throwable throwable) {
                            if (listener != null) {
                                listener.onShareFailure("图片加载失败");
                            }
                        }
                    }).fetch();
        } else {
            if (listener != null) {
                listener.onShareFailure("图片数据为空");
            }
        }
    }

    /**
     * Shared by both image branches: it wraps any media object in a RocketMediaContent and sends
     * it with no title or text.
     */
    private void sendMediaMessage(IRocketAPI rocketAPI, IMediaObject mediaObject) {
        // 初始化一个RocketShareMessage.Req
        RocketShareMessage.Req req = new RocketShareMessage.Req();
        req.mMediaContent = new RocketMediaContent(mediaObject);
        // 调用api接口发送数据到飞聊
        rocketAPI.sendReq(req);
    }

    /**
     * The link becomes the page content, and title and text are copied as they are. The thumbnail
     * is the local path if one is set, otherwise the network URL, and with neither it stays unset.
     * Nothing is validated, so the callback always hears success once sendReq returns.
     */
    private void shareWebPage(Activity context, IRocketAPI rocketAPI, ShareInfo info, IShareCallback callback) {

        RocketMediaContent mediaContent = new RocketMediaContent();
        RocketWebPageContent webpage = new RocketWebPageContent(info.link);
        mediaContent.mMediaObject = webpage;
        mediaContent.mTitle = info.title;
        mediaContent.mContent = info.text;
        if (!StringUtil.isNullOrEmpty(info.imagePath)) {
            mediaContent.mThumbUrl = info.imagePath;
        } else if (!StringUtil.isNullOrEmpty(info.image)) {
            mediaContent.mThumbUrl = info.image;
        }

        // 初始化一个RocketShareMessage.Req
        RocketShareMessage.Req req = new RocketShareMessage.Req();
        req.mMediaContent = mediaContent;

        // 调用api接口发送数据到飞聊
        rocketAPI.sendReq(req);
        if (callback != null) {
            callback.onShareSuccess();
        }
    }
}
