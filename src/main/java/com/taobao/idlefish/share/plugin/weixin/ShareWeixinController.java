/*
 * Sends text, image and web page messages to WeChat through the open SDK's IWXAPI. It also starts
 * WeChat activities directly by intent, to share an image file or to open the app. share checks
 * contentType and copies scene data into static fields of WXEntryActivity. It then either sends
 * text itself or obtains a bitmap, from a local path at once or through the image loader later,
 * and passes it to sendMessage, which builds the request with a 100-pixel thumbnail. The api and
 * context fields come from the constructor and are used by the instance methods.
 */
package com.taobao.idlefish.share.plugin.weixin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.taobao.idlefish.protocol.image.ImageLoaderListener;
import com.taobao.idlefish.protocol.image.ImageSize;
import com.taobao.idlefish.protocol.image.PImageLoader;
import com.taobao.idlefish.protocol.share.IShareCallback;
import com.taobao.idlefish.protocol.share.ShareInfo;
import com.taobao.idlefish.protocol.share.ShareParams;
import com.taobao.idlefish.wxapi.WXEntryActivity;
import com.taobao.idlefish.xframework.util.StringUtil;
import com.taobao.idlefish.xmc.XModuleCenter;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * 微信分享工具类
 */
public class ShareWeixinController
{
    public static final String TAG = "WeixinHelper";
    /**
     * Thumbnails are scaled to exactly this width and height, so a 400x200 picture becomes a
     * stretched 100x100 thumbnail.
     */
    private static final int THUMB_SIZE = 100;
    private static final String WEIXIN_PKG = "com.tencent.mm";
    private static final String SHARE_TIMELINE_ACTIVITY = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
    private static final String LAUNCHER_ACTIVITY = "com.tencent.mm.ui.LauncherUI";
    private static final String SHARE_IMAGE_ACTIVITY = "com.tencent.mm.ui.tools.ShareImgUI";
    /**
     * Holds the bitmap from the last remote image load; it is written only inside loader
     * callbacks, just before sendMessage.
     */
    private Bitmap bitmap;
    private Context context;
    private IWXAPI api;

    //微信是否可用 默认可用
    private boolean available = true;

    /**
     * Creates a new API object per call, so a caller without a controller instance can dispatch a
     * WeChat result intent to its handler.
     */
    public static void handleIntent(Context context, String weixinAppId, Intent intent, IWXAPIEventHandler handler)
    {
        IWXAPI api = WXAPIFactory.createWXAPI(context, weixinAppId);
        api.handleIntent(intent, handler);
    }

    /**
     * Registers the app id with WeChat once; the API object is then reused for every send and
     * support check.
     */
    public ShareWeixinController(Context context, String weixinAppId)
    {
        this.api = WXAPIFactory.createWXAPI(context, weixinAppId);
        this.api.registerApp(weixinAppId);
        this.context = context;
        this.available = true;
    }

    public void handleIntent2(Intent intent, IWXAPIEventHandler handler)
    {
        if (api != null)
        {
            api.handleIntent(intent, handler);
        }
    }

    /**
     * Encodes the bitmap as PNG, where the quality of 100 is ignored because PNG is lossless.
     * Recycling before reading the bytes does not affect them, because compress has already
     * written them to the stream.
     */
    public byte[] bitmapToBytes(Bitmap bitmap, boolean isRecycle)
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (isRecycle)
        {
            bitmap.recycle();
        }
        byte[] result = output.toByteArray();
        try
        {
            // Closing a ByteArrayOutputStream has no effect, so the catch only covers the declared
            // exception.
            output.close();
        }
        catch (Exception e)
        {
            ThrowableExtension.printStackTrace(e);
        }
        return result;
    }

    /**
     * Builds and sends one SendMessageToWX request for the IMAGE or MEDIA type, and reports
     * failure for any other type. The transaction is the current time in milliseconds. isFriend
     * true selects the timeline scene and false the chat session. Success is reported as soon as
     * sendReq returns true, before WeChat answers.
     */
    private void sendMessage(String title, String description, String imagePath, Bitmap bitmap, String link,
                             String type, boolean isFriend, IShareCallback callback)
    {
        if (StringUtil.isEqual(type, ShareParams.MessageType.IMAGE.getValue()))
        {
            // An IMAGE share without a bitmap, for example when decodeFile could not read the
            // path, fails here without calling the API.
            if (bitmap == null)
            {
                if (callback != null)
                {
                    callback.onShareFailure("图片加载失败");
                }
                return;
            }
            WXImageObject imageObject = new WXImageObject(bitmap);
            if (!StringUtil.isEmpty(imagePath))
            {
                imageObject.setImagePath(imagePath);
            }
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imageObject;
            // The source bitmap is recycled once the thumbnail is made, and bitmapToBytes recycles
            // the thumbnail after encoding it.
            Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
            bitmap.recycle();
            msg.thumbData = bitmapToBytes(thumbBitmap, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = isFriend ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            boolean send = api.sendReq(req);
            // When callback is null, a failed send falls into the else branch, whose own null
            // check keeps it silent.
            if (!send && callback != null)
            {
                callback.onShareFailure("");
            }
            else
            {
                if (callback != null)
                {
                    callback.onShareSuccess();
                }
            }
        }
        else if (StringUtil.isEqual(type, ShareParams.MessageType.MEDIA.getValue()))
        {
            // A MEDIA message is a web page card for link. The thumbnail is optional and, unlike
            // in the IMAGE branch, the source bitmap is not recycled here.
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = link;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;
            if (bitmap != null)
            {
                msg.thumbData = bitmapToBytes(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true), true);
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = isFriend ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            boolean send = api.sendReq(req);
            if (!send && callback != null)
            {
                callback.onShareFailure("");
            }
            else
            {
                if (callback != null)
                {
                    callback.onShareSuccess();
                }
            }
        }
        else
        {
            if (callback != null)
            {
                callback.onShareFailure("MessageType为空");
            }

        }

    }

    /**
     * Starts WeChat's image share activity for a chat, or its timeline activity with activityInfo
     * as the Kdescription extra, passing the uri as EXTRA_STREAM. Returns false without trying
     * when context or uri is null or WeChat is not installed, and also when startActivity throws.
     */
    private boolean shareImageToApp(Uri uri, String activityInfo, boolean shareActivity)
    {
        boolean result = false;
        boolean hasAppInstalled = isPackageInstalled(WEIXIN_PKG);
        if (context != null && uri != null && hasAppInstalled)
        {
            Intent i = new Intent();
            if (shareActivity)
            {
                ComponentName comp = new ComponentName(WEIXIN_PKG,
                        SHARE_IMAGE_ACTIVITY);
                i.setComponent(comp);
            } else {
                ComponentName comp = new ComponentName(WEIXIN_PKG,
                        SHARE_TIMELINE_ACTIVITY);
                i.setComponent(comp);
                //活动信息
                if (!TextUtils.isEmpty(activityInfo)) {
                    i.putExtra("Kdescription", activityInfo);
                }
            }
            i.setAction(Intent.ACTION_SEND);
            i.setType("image/*");
            i.addCategory(Intent.CATEGORY_OPENABLE);
            // NEW_TASK lets the start work from a non-activity context such as the application
            // context.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra(Intent.EXTRA_STREAM, uri);
            // 调用微信分享图片
            try {
                context.startActivity(i);
                result = true;
            } catch (Exception ex) {
                result = false;
            }
        }
        return result;
    }

    private Intent createComponentIntent(String activity)
    {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(WEIXIN_PKG, activity);
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Scans every installed package for an exact name match; a blank name or a null list yields
     * false.
     */
    private boolean isPackageInstalled(String packageName)
    {
        if (TextUtils.isEmpty(packageName))
        {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageArray = pm.getInstalledPackages(0);
        if (packageArray == null)
        {
            return false;
        }
        for (int i = 0; i < packageArray.size(); i++)
        {
            if (packageName.equals(packageArray.get(i).packageName))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a BitmapDrawable's own bitmap without copying it. Any other drawable is drawn at its
     * intrinsic size into a new bitmap, using ARGB_8888 unless the drawable reports itself opaque,
     * in which case RGB_565 halves the memory.
     */
    public static Bitmap getBitmap(Drawable drawable)
    {
        if (null == drawable)
        {
            return null;
        }
        if (drawable instanceof BitmapDrawable)
        {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Targets the chat share activity; title is passed on, but only the timeline path uses it.
     */
    public boolean shareImageToFriends(Uri uri, String title)
    {
        return shareImageToApp(uri, title, true);
    }

    /**
     * Targets the timeline activity, with title sent as the Kdescription extra when not blank.
     */
    public boolean shareImageToTimeline(Uri uri, String title)
    {
        return shareImageToApp(uri, title, false);
    }

    /**
     * Tries the named activity first. When the name is blank or that start throws, it falls back
     * to createLaunchIntent. It returns false only if WeChat is missing, context is null, or that
     * launch also throws.
     */
    public boolean openWeixin(String activityName)
    {
        boolean hasAppInstalled = isPackageInstalled(WEIXIN_PKG);
        if (context == null || !hasAppInstalled)
        {
            return false;
        }

        if (!TextUtils.isEmpty(activityName))
        {
            Intent intent = createComponentIntent(activityName);
            try
            {
                context.startActivity(intent);
                return true;
            }
            catch (Exception e)
            {
                ThrowableExtension.printStackTrace(e);
            }
        }

        Intent intent = createLaunchIntent();
        try
        {
            context.startActivity(intent);
            return true;
        }
        catch (Exception e)
        {
            ThrowableExtension.printStackTrace(e);
            return false;
        }
    }

    /**
     * Falls back in three steps: the package manager's launch intent, then the first launcher
     * activity found under the WeChat package, then a fixed intent for LAUNCHER_ACTIVITY when both
     * fail or throw.
     */
    private Intent createLaunchIntent()
    {
        PackageManager packageManager = context.getPackageManager();
        try
        {
            Intent launchInt = packageManager.getLaunchIntentForPackage(WEIXIN_PKG);
            if (launchInt != null)
            {
                return launchInt;
            }
        }
        catch (Exception e)
        {
            ThrowableExtension.printStackTrace(e);
        }

        try
        {
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> appList = packageManager.queryIntentActivities(intent, 0);
            if (appList == null)
            {
                Log.d(TAG, "appList is null");
                return createComponentIntent(LAUNCHER_ACTIVITY);
            }

            for (ResolveInfo apList : appList)
            {
                if (apList != null && apList.activityInfo != null)
                {
                    if (WEIXIN_PKG.equals(apList.activityInfo.packageName))
                    {
                        Intent intent1 = new Intent();
                        ComponentName componentName = new ComponentName(WEIXIN_PKG, apList.activityInfo.name);
                        intent1.setComponent(componentName);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        return intent1;
                    }
                }
            }
        }
        catch (Exception e)
        {
            ThrowableExtension.printStackTrace(e);
        }

        return createComponentIntent(LAUNCHER_ACTIVITY);
    }

    /**
     * 获取微信版本号，未安装时返回 Integer.MAX_VALUE
     */
    public int getVersionCode()
    {
        PackageManager packageManager = context.getPackageManager();
        int version = Integer.MAX_VALUE;
        List<PackageInfo> packageArray = packageManager.getInstalledPackages(0);
        // A null package list is treated like not installed, and the loop stops at the first
        // WeChat entry.
        if (packageArray == null)
        {
            return version;
        }

        for (int i = 0; i < packageArray.size(); i++)
        {
            PackageInfo packageInfo = packageArray.get(i);
            if (WEIXIN_PKG.equals(packageInfo.packageName))
            {
                version = packageInfo.versionCode;
                break;
            }
        }
        return version;
    }

    /**
     * Return weixin states
     *
     * @see {@link ShareWeixinController#isSupported()}
     */
    public boolean isAvailable()
    {
        // The flag is true from both the field default and the constructor.
        return available;
    }

    /**
     * While the flag is true, this requires WeChat installed with a supported API level of at
     * least Build.MIN_SDK_INT. When it is false, the mere presence of the package is enough.
     */
    public boolean isSupported(){
        if (!available)
        {
            return isPackageInstalled(WEIXIN_PKG);
        }

        if (api.isWXAppInstalled() && api.getWXAppSupportAPI() >= Build.MIN_SDK_INT)
        {
            return true;
        }

        return false;
    }

    /**
     * Same check as isSupported with the flag true, ignoring the flag.
     */
    public boolean isApiSupported(){
        if (api.isWXAppInstalled() && api.getWXAppSupportAPI() >= Build.MIN_SDK_INT)
        {
            return true;
        }
        return false;
    }

    /**
     * Dispatches on contentType. TEXT sends a text message directly, and IMAGE sends an image from
     * imagePath or the remote image URL. Every other type becomes a MEDIA web page share that
     * needs a link. A null context or data fails before onShareStart; after that, outcomes come
     * from sendMessage or the failures below.
     */
    public void share(Context context, final ShareInfo data, final boolean isToTimeline, final IShareCallback
            listener)
    {

        if (context == null || data == null)
        {
            if (listener != null)
            {
                listener.onShareFailure("");
            }
            return;
        }
        if (listener != null)
        {
            listener.onShareStart();
        }
        // Written before anything is sent, these static fields carry this share's values to
        // WXEntryActivity; a later share overwrites them.
        WXEntryActivity.isWeixinFriend = isToTimeline;
        WXEntryActivity.bizId = data.sceneId;
        WXEntryActivity.fishPoolId = data.fishPoolId;
        WXEntryActivity.shareType = data.sceneType;
        if (StringUtil.isEqual(data.contentType, ShareParams.MessageType.TEXT.getValue()))
        {
            // Blank text sends nothing and reports nothing after onShareStart. A sent text reports
            // no success either; only a failed send is reported.
            if (!TextUtils.isEmpty(data.text))
            {
                WXTextObject textObj = new WXTextObject();
                textObj.text = data.text;
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = textObj;
                msg.description = data.text;
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = isToTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                boolean send = api.sendReq(req);
                if (!send && listener != null)
                {
                    listener.onShareFailure("");
                }
            }
        }
        else if (StringUtil.isEqual(data.contentType, ShareParams.MessageType.IMAGE.getValue()))
        {

            // A local path is decoded synchronously; the remote image is tried only when the path
            // is blank.
            if (!TextUtils.isEmpty(data.imagePath))
            {
                sendMessage(data.title, data.text, data.imagePath, BitmapFactory.decodeFile(data.imagePath), data
                        .link, data.contentType, isToTimeline, listener);
            }
            else if (!TextUtils.isEmpty(data.image))
            {
                // The remote image is loaded at original size and the share continues in
                // onLoadingComplete, so share returns before anything is sent. With neither a path
                // nor a URL, nothing is sent.
                XModuleCenter.moduleForProtocol(PImageLoader.class).with(context).source(data.image).imageSize
                        (ImageSize.ORIG_JPS).listener(new ImageLoaderListener()
                {
                    @Override
                    public void onLoadingStart()
                    {

                    }

                    @Override
                    public void onLoadingFailed(Throwable throwable)
                    {
                        if (listener != null)
                        {
                            listener.onShareFailure("图片加载失败");
                        }
                    }

                    @Override
                    public void onLoadingComplete(int w, int h, Drawable drawable)
                    {
                        bitmap = getBitmap(drawable);
                        sendMessage(data.title, data.text, null, bitmap, data.link, data.contentType, isToTimeline,
                                listener);
                    }
                }).fetch();
                return;
            }

        }
        else
        {
            // Without a link no web page can be built, so the share fails. The type is forced to
            // MEDIA so sendMessage takes its web page branch, even for WEBPAGE or unknown types.
            if (!TextUtils.isEmpty(data.link))
            {
                if (!TextUtils.isEmpty(data.imagePath))
                {
                    sendMessage(data.title, data.text, data.imagePath, BitmapFactory.decodeFile(data
                            .imagePath), data.link, ShareParams.MessageType.MEDIA.getValue(), isToTimeline, listener);
                }
                else if (!TextUtils.isEmpty(data.image))
                {
                    XModuleCenter.moduleForProtocol(PImageLoader.class).with(context).source(data.image).imageSize
                            (ImageSize.ORIG_JPS).listener(new ImageLoaderListener()
                    {
                        @Override
                        public void onLoadingStart()
                        {

                        }

                        @Override
                        public void onLoadingFailed(Throwable throwable)
                        {
                            if (listener != null)
                            {
                                listener.onShareFailure("图片加载失败");
                            }
                        }

                        @Override
                        public void onLoadingComplete(int w, int h, Drawable drawable)
                        {
                            bitmap = getBitmap(drawable);
                            sendMessage(data.title, data.text, null, bitmap, data.link, ShareParams.MessageType.MEDIA
                                    .getValue(), isToTimeline, listener);
                        }
                    }).fetch();
                }
                else
                {
                    // With no image source, the card is sent without a thumbnail.
                    sendMessage(data.title, data.text, null, null, data.link, ShareParams.MessageType.MEDIA.getValue(),
                            isToTimeline, listener);
                }
            }
            else if (listener != null)
            {
                listener.onShareFailure("");
            }
        }
    }

}
