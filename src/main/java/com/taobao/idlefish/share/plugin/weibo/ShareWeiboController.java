/*
 * Shares content to Weibo through the Weibo SDK, logging the user in first when needed. share
 * stores the activity, ShareInfo and callback in fields and reports the start. It then sends at
 * once when the cached token is valid; otherwise it starts SSO authorization and sets
 * waitingForAuth so the auth listener sends later. doShare maps the content type to flags, and
 * shareMessage turns those flags into a WeiboMultiMessage. Authorization and share results only
 * arrive when the host forwards them through onActivityResult or handleIntent.
 */
package com.taobao.idlefish.share.plugin.weibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.taobao.idlefish.protocol.share.IShareCallback;
import com.taobao.idlefish.protocol.share.ShareInfo;
import com.taobao.idlefish.protocol.share.ShareParams;
import com.taobao.idlefish.share.ShareUtil;
import com.taobao.idlefish.xframework.util.StringUtil;

/**
 * 微博处理类
 */
public class ShareWeiboController
{
    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    public static final String WEIBO_REDIRECT_URL = "http://www.sina.com";
    /**
     * 授权时申请的权限范围
     */
    public static final String WEIBO_SCOPE =
            "email, direct_messages_read, direct_messages_write,"
                    + "friendships_groups_read, friendships_groups_write, statuses_to_me_read,"
                    + "follow_app_official_microblog, " + "invitation_write";

    /**
     * Built in the constructor from the given key and redirect URL plus WEIBO_SCOPE, and passed to
     * WbSdk.install before either handler is created.
     */
    private AuthInfo authInfo;
    private SsoHandler mSsoHandler;

    private Activity mContext;
    private WbShareHandler shareHandler;
    private Oauth2AccessToken accessToken; //用来缓存授权信息

    private IShareCallback shareCallback;
    private ShareInfo shareInfo;

    private boolean waitingForAuth; //标记是否在等待认证的回调

    /**
     * Installs the SDK and creates the SSO and share handlers once, from the activity passed here;
     * share later replaces only mContext.
     */
    public ShareWeiboController(Activity context, String appKey, String redirectUrl){
        mContext = context;
        // 1. 初始化微博的分享SDK
        authInfo = new AuthInfo(context, appKey, redirectUrl, WEIBO_SCOPE);
        WbSdk.install(mContext, authInfo);
        // 2. 初始化sso
        mSsoHandler = new SsoHandler(mContext);
        // 3. 初始化微博分享SDK
        shareHandler = new WbShareHandler(context);
        shareHandler.registerApp();
    }

    /**
     * Builds one WeiboMultiMessage and always passes it to the share handler. Text is added for
     * hasText or hasFile, an image for hasImage or hasFile, and a web page card for hasVideo. With
     * all flags false, an empty message is still sent.
     */
    private void shareMessage(WbShareHandler handler, ShareInfo shareInfo, boolean hasText, boolean hasImage, boolean
            hasFile, boolean hasVideo)
    {
        WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
        if (hasText || hasFile)
        {
            if (!TextUtils.isEmpty(shareInfo.text))
            {
                TextObject textObject = new TextObject();
                textObject.text = shareInfo.text;
                weiboMultiMessage.textObject = textObject;
            }
        }

        if (hasImage || hasFile)
        {
            // The image object is attached even when the path cannot be decoded, in which case it
            // carries no bitmap.
            ImageObject imageObject = new ImageObject();
            Bitmap bitmap = ShareUtil.decodeBitmap(shareInfo.imagePath);
            if (bitmap != null)
            {
                imageObject.setImageObject(bitmap);
            }
            weiboMultiMessage.imageObject = imageObject;
        }

        if (hasVideo)
        {
            // Without a link no card is added, so a WEBPAGE share with an empty link sends an
            // empty message.
            if (!TextUtils.isEmpty(shareInfo.link))
            {
                WebpageObject mediaObject = new WebpageObject();
                mediaObject.identify = Utility.generateGUID();
                mediaObject.title =shareInfo.title;
                mediaObject.description =shareInfo.text;
                Bitmap bitmap = ShareUtil.decodeBitmap(shareInfo.imagePath);
                if (bitmap != null)
                {
                    mediaObject.setThumbImage(bitmap);
                }
                mediaObject.actionUrl = shareInfo.link;
                weiboMultiMessage.mediaObject = mediaObject;
            }
        }

        handler.shareMessage(weiboMultiMessage, false);
    }

    /**
     * Appends the link after a single space: text "Nice item" and link "L" give "Nice item L".
     * When either is empty or null, the text is returned unchanged, so a null text stays null.
     */
    private String joinTextAndLink(String text, String link)
    {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(link))
        {
            return text;
        }

        StringBuilder sb = new StringBuilder(text);
        sb.append(" ").append(link);
        return sb.toString();
    }

    /**
     * Chooses the flags from contentType. MEDIA sends the text with the link joined, plus the
     * image. TEXT sends only the joined text, and IMAGE sends only the image. WEBPAGE sends a card
     * with title, text, thumbnail and link. Any other value reports failure instead.
     */
    private void doShare()
    {
        if (StringUtil.isEqual(shareInfo.contentType, ShareParams.MessageType.MEDIA.getValue()))
        {
            // This overwrites text on the caller's ShareInfo, so running doShare twice on the same
            // object would append the link a second time.
            shareInfo.text = joinTextAndLink(shareInfo.text, shareInfo.link);
            shareMessage(shareHandler, shareInfo, false, false, true, false);
        }
        else if (StringUtil.isEqual(shareInfo.contentType, ShareParams.MessageType.TEXT.getValue()))
        {
            shareInfo.text = joinTextAndLink(shareInfo.text, shareInfo.link);
            shareMessage(shareHandler, shareInfo, true, false, false, false);
        }
        else if (StringUtil.isEqual(shareInfo.contentType, ShareParams.MessageType.IMAGE.getValue()))
        {
            shareMessage(shareHandler, shareInfo, false, true, false, false);
        }
        else if (StringUtil.isEqual(shareInfo.contentType, ShareParams.MessageType.WEBPAGE.getValue()))
        {
            shareMessage(shareHandler, shareInfo, false, false, false, true);
        }
        else
        {
            if (shareCallback != null)
            {
                shareCallback.onShareFailure("MessageType为空");
            }

        }
    }

    /**
     * @see {@link Activity#onActivityResult}
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, WbShareCallback callback)
    {
        // Feeds the result to both handlers. The SSO handler fires SelfWbAuthListener, and the
        // share handler reports the share outcome to the given callback.
        if (mSsoHandler != null)
        {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        if (shareHandler != null)
        {
            shareHandler.doResultIntent(data, callback);
        }
    }

    /**
     * No success is reported here. IShareCallback only hears start and failure; the share outcome
     * goes to the WbShareCallback given to onActivityResult or handleIntent.
     */
    public void share(Activity context, ShareInfo shareInfo, IShareCallback callback)
    {
        this.mContext = context;
        this.shareCallback = callback;
        this.shareInfo = shareInfo;

        if(shareCallback != null){
            shareCallback.onShareStart();
        }
        // 1. 先判断用户是否登录
        accessToken = AccessTokenKeeper.readAccessToken(context.getApplicationContext());
        // accessToken is re-read through AccessTokenKeeper on each call, so a token saved by an
        // earlier authorization lets later shares skip SSO.
        if (accessToken.isSessionValid())
        {
            doShare();
        }
        // 2. 如果没有登录，那么先登录
        else
        {
            // Set before authorize so the listener knows a pending share must be sent or failed
            // once authorization ends.
            waitingForAuth = true;
            // SSO 授权
            if (mSsoHandler != null)
            {
                mSsoHandler.authorize(new SelfWbAuthListener());
            }
        }

    }

    /**
     * Forwards only the share result, without the SSO step or a null check on shareHandler.
     */
    public void handleIntent(Intent data, WbShareCallback callback) {
        shareHandler.doResultIntent(data, callback);
    }

    /**
     * 微博认证授权回调类。
     * SSO 授权时，需要在 {@link #onActivityResult} 中调用 {@link com.sina.weibo.sdk.auth.sso.SsoHandler#authorizeCallBack}
     * 后，该回调才会被执行。
     */
    private class SelfWbAuthListener implements com.sina.weibo.sdk.auth.WbAuthListener {
        /**
         * Saves a valid token and, if a share was waiting, clears the flag before calling doShare
         * so a repeated success does not share twice. An invalid token ends the flow with no
         * callback.
         */
        @Override
        public void onSuccess(final Oauth2AccessToken oauth2AccessToken) {
            // 成功获取到 access_token, 记录token和过期时间数据到本地
            Log.d("SelfWbAuthListener", "success");
            accessToken = oauth2AccessToken;
            if (accessToken.isSessionValid()) {
                // 保存 Token 到 SharedPreferences
                AccessTokenKeeper.writeAccessToken(mContext.getApplicationContext(), accessToken);
                if(waitingForAuth) {
                    waitingForAuth = false;
                    doShare();
                }
            }
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            Log.d("SelfWbAuthListener", errorMessage.toString());
            // Failure and cancel reach the share callback only when a share started this
            // authorization.
            if(waitingForAuth){
                if (shareCallback != null)
                {
                    shareCallback.onShareFailure(errorMessage.toString());
                }
            }
        }

        @Override
        public void cancel() {
            Log.d("SelfWbAuthListener", "canceled");
            if(waitingForAuth){
                if (shareCallback != null)
                {
                    shareCallback.onShareFailure("取消授权");
                }
            }
        }
    }
}
