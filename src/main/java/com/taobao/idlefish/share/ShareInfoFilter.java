/*
 * Turns share parameters into a ShareInfo improved by the server, and reports completed shares for
 * point rewards. preRequest builds a ShareInfo and a matching short-URL request, shows a loading
 * indicator and sends the request through PApiContext. The success callback fills title, text,
 * image and tao code fields from the response with local defaults, then hides the loading and
 * calls the listener; every failure path goes through onFailed, which also hides the loading.
 * reportShareToEarnPoint always ends in a toast, showing the reward when the server grants one.
 */
package com.taobao.idlefish.share;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.taobao.idlefish.protocol.api.ApiShareToEarnPointRequest;
import com.taobao.idlefish.protocol.api.ApiShareToEarnPointResponse;
import com.taobao.idlefish.protocol.api.ApiShareUrlRequest;
import com.taobao.idlefish.protocol.api.ApiShareUrlResponse;
import com.taobao.idlefish.protocol.net.ApiCallBack;
import com.taobao.idlefish.protocol.net.PApiContext;
import com.taobao.idlefish.protocol.net.ResponseParameter;
import com.taobao.idlefish.protocol.share.OnShareViewListener;
import com.taobao.idlefish.protocol.share.ShareInfo;
import com.taobao.idlefish.protocol.share.ShareParams;
import com.taobao.idlefish.protocol.share.SharePlatform;
import com.taobao.idlefish.xframework.util.StringUtil;
import com.taobao.idlefish.xframework.util.Utils;
import com.taobao.idlefish.xmc.XModuleCenter;

public class ShareInfoFilter {

    public static final String SHARE_DEFAULT_TITLE = "给你推荐一个好玩的~ 快看！";
    public static final String SHARE_DEFAULT_TEXT = "逛闲鱼，真有趣";
    public static final String SHARE_DEFAULT_IMAGE = "https://gw.alicdn.com/tfscom/TB1eInGKVXXXXXfaXXXuAZJYXXX-180-180.png";

    /***
     * 根据传入的数据构建shareInfo，然后对shareInfo进行优化，处理ShareUrl和分享标题、内容等
     *
     * @param context
     * @param shareParams
     * @param platform
     * @param listener
     */
    public static void preRequest(final Context context, final ShareParams shareParams, final SharePlatform platform, final OnShareViewListener listener) {

        // The request mirrors the scene type, scene id, extra and image that ShareInfo.init took
        // from shareParams.
        ApiShareUrlRequest request = new ApiShareUrlRequest();
        final ShareInfo shareInfo = new ShareInfo().init(shareParams);
        request.sceneType = shareInfo.sceneType;
        request.sceneId = shareInfo.sceneId;
        request.extra = shareInfo.extra;
        request.imgUrl = shareInfo.image;

        if (!StringUtil.isEmpty(shareInfo.link)) {
            // Only a non-empty link is sent: it is wrapped with scene type, channel and scene id,
            // then "&type=1" is appended. oriUrl keeps this long form even if link is later
            // replaced by a short URL. platform must be non-null, since getValue is called here
            // and below.
            request.shareUrl = ShareLinkWrapper.wrapShareLink(context, shareInfo.sceneType, platform.getValue(), shareInfo.link, shareInfo.sceneId) + "&type=1";
            shareInfo.oriUrl = request.shareUrl;
        }
        // The server receives the platform value in ASCII lowercase.
        request.channelType = StringUtil.asciiToLowerCase(platform.getValue());

        // Every exit from the callbacks below must hide this indicator, which is why both
        // null-data cases route through onFailed.
        ShareUtil.showLoading(context);

        XModuleCenter.moduleForProtocol(PApiContext.class).send(request, new ApiCallBack(context) {
            @Override
            public void onFailed(String code, String msg) {
                ShareUtil.hideLoading(context);

                if (listener != null) {
                    listener.onLoadFail(msg);
                }
            }

            @Override
            public void onSuccess(ResponseParameter response) {
                final ApiShareUrlResponse data = (ApiShareUrlResponse) response;
                if (data == null) {
                    // Delegating to onFailed hides the loading and reports this message to the
                    // listener via onLoadFail.
                    onFailed("", "error! data is null");
                    return;
                }
                final ApiShareUrlResponse.ShareShortUrlDo shareShortData = data.getData();
                if (shareShortData == null) {
                    onFailed("", "data is null");
                    return;
                }

                // The short URL replaces the link only when non-empty, whereas title, text and
                // image always fall back to the default constants when the server leaves them
                // empty.
                if (StringUtil.isNotEmpty(shareShortData.shareShortUrl)) {
                    shareInfo.link = shareShortData.shareShortUrl;
                }

                shareInfo.title = StringUtil.defaultIfEmpty(shareShortData.shareTitle, SHARE_DEFAULT_TITLE);
                shareInfo.text = StringUtil.defaultIfEmpty(shareShortData.shareText, SHARE_DEFAULT_TEXT);
                shareInfo.image = StringUtil.defaultIfEmpty(shareShortData.imgUrl, SHARE_DEFAULT_IMAGE);
                if (StringUtil.isNotEmpty(shareShortData.taocodePrefix)) {
                    shareInfo.taocodePrefix = shareShortData.taocodePrefix;
                }
                if (StringUtil.isNotEmpty(shareShortData.taocodeSubfix)) {
                    shareInfo.taocodeSubfix = shareShortData.taocodeSubfix;
                }

                // A non-empty server extra map replaces the params' extra with its JSON text;
                // otherwise the original extra is kept.
                if (shareShortData.extra != null && !shareShortData.extra.isEmpty()) {
                    shareInfo.extra = JSON.toJSONString(shareShortData.extra);
                }

                // These fields are copied without checks, so a null from the server overwrites
                // whatever init set.
                shareInfo.blockadeWxAppId = shareShortData.blockadeWxAppId;
                shareInfo.blockadeQQAppId = shareShortData.blockadeQQAppId;
                shareInfo.showTaocodeShortLink = shareShortData.showTaocodeShortLink;
                shareInfo.taocodeHead = shareShortData.taocodeHead;
                shareInfo.channelType = shareShortData.channelType;
                ShareUtil.hideLoading(context);


                if (listener != null) {
                    listener.onLoadSuccess(platform, shareInfo);
                }
            }
        });
    }

    /**
     * 发送奖励请求，分享成功领取奖励
     *
     * @param context  上下文
     * @param type     类型（fishpool：闲鱼池，其他：闲置等）
     * @param itemId   分享的闲置id
     * @param poolSign 闲鱼池id
     */
    public static void reportShareToEarnPoint(final Context context, final String type,
                                              final String itemId, final String poolSign) {
        // With no context or an empty poolSign (per isEmptyOrNullStr) no request is sent and only
        // the success toast appears.
        if (context == null || StringUtil.isEmptyOrNullStr(poolSign)) {
            ShareUtil.showToast(context, "分享成功!");
            return;
        }

        ApiShareToEarnPointRequest request = new ApiShareToEarnPointRequest();
        // For type "fishpool" the itemId is sent as the fish pool id with shareType "0"; any other
        // type shares an item with shareType "1" and sends poolSign as the fish pool id.
        if ("fishpool".equals(type)) {
            request.fishpoolId = itemId;
            request.shareType = "0";
        } else {
            request.itemId = itemId;
            if (StringUtil.isNotEmpty(poolSign)) {
                request.fishpoolId = poolSign;
            }
            request.shareType = "1";
        }
        XModuleCenter.moduleForProtocol(PApiContext.class).send(request, new ApiCallBack(context) {
            @Override
            public void onFailed(String errorCode, String errorMsg) {
                // A failed reward request still tells the user the share succeeded; only the
                // reward message is missing.
                ShareUtil.showToast(context, "分享成功!");
            }

            @Override
            public void onSuccess(ResponseParameter parameter) {
                ApiShareToEarnPointResponse response = (ApiShareToEarnPointResponse) parameter;
                Bundle params = new Bundle();
                params.putBoolean("autoDismiss", true);
                if (response.getData() != null && response.getData().shareAward != null) {
                    // A positive award toasts the point name plus the amount, e.g. an award of 5
                    // gives "分享成功，" + point name + "+5". Zero or negative shows shareMsg and desc
                    // on two lines as a long toast; missing data or award falls back to the plain
                    // success toast.
                    if (response.getData().shareAward > 0) {
                        params.putString("title", response.getData().shareMsg);
                        params.putString("scoreIcon", response.getData().scoreIcon);
                        params.putString("shareAward", response.getData().shareAward + "");
                        ShareUtil.showToast(context, "分享成功，" + Utils.getPointName() + "+" + response.getData().shareAward);
                    } else {
                        params.putBoolean("justTitleAndContent", true);
                        params.putString("title", response.getData().shareMsg);
                        params.putString("content", response.getData().desc);
                        ShareUtil.showToastWithDuration(context, response.getData().shareMsg + "\n" + response.getData().desc, Toast.LENGTH_LONG);
                    }
                } else {
                    ShareUtil.showToast(context, "分享成功!");
                }
            }
        });
    }
}
