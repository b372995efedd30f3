/*
 * Requests a share password from a remote API through the PApiContext module and reports the
 * outcome to a TaoPasswordListener. requestPassword checks the content, clears the stored password
 * and valid date, builds the request from the content fields and sends it. The anonymous
 * ApiCallBack's onSuccess casts the response and hands it to handleResponse, which stores
 * data.content and data.validDate before calling onDidCopyed. getPassword and getValidDate read
 * that stored state, so they return null until a response with data arrives.
 */
package com.taobao.idlefish.share.plugin.taocode;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.taobao.idlefish.protocol.api.ApiShareTaoCodePasswordRequest;
import com.taobao.idlefish.protocol.api.ApiShareTaoCodePasswordResponse;
import com.taobao.idlefish.protocol.net.ApiCallBack;
import com.taobao.idlefish.protocol.net.PApiContext;
import com.taobao.idlefish.protocol.net.ResponseParameter;
import com.taobao.idlefish.xmc.XModuleCenter;

/**
 * 口令核心执行类
 *
 */
public class TaoPasswordExecutor {

    public static final String WEIXIN_PKG = "com.tencent.mm";
    public static final String QQ_PKG = "com.tencent.mobileqq";
    public static final String QZONE_PKG = "com.qzone";

    /**
     * Holds data.content from the last response with data, not data.password; TaoPasswordTips puts
     * this value on the clipboard.
     */
    private String password;
    private String validDate;   //接口返回的口令有效期

    /**
     * 请求远端接口，生成口令
     */
    public void requestPassword(final Context context, final TaoPasswordContent content, final TaoPasswordListener listener) {
        // A null context or content returns silently, without calling the listener.
        if (context == null || content == null) {
            return;
        }
        // Title and url are both required; either one empty reports failure to the listener before
        // any stored state is cleared.
        if (TextUtils.isEmpty(content.title) || TextUtils.isEmpty(content.url)) {
            if (listener != null) {
                listener.onFailed("text or url is empty!");
            }
            return;
        }

        // Cleared before sending, so the getters give null while this request is pending or after
        // it fails, rather than an earlier request's values.
        password = null;
        validDate = null;

        ApiShareTaoCodePasswordRequest request = new ApiShareTaoCodePasswordRequest();   //从content获取参数
        request.title = content.title;
        // The url is percent-decoded before sending, e.g. "a%2Fb" becomes "a/b".
        request.targetUrl = Uri.decode(content.url);
        request.sourceType = content.sourceType;
        request.picUrl = content.picUrl;
        request.openAppName = "闲鱼或手机淘宝";
        request.bizId = content.businessId;

        XModuleCenter.moduleForProtocol(PApiContext.class).send(request, new ApiCallBack(context) {
            public void handleResponse(ApiShareTaoCodePasswordResponse apiShareTaoCodePasswordResponse) {
                ApiShareTaoCodePasswordResponse.ResultData data = apiShareTaoCodePasswordResponse.getData();
                // A response without data is reported as a failure and leaves password and
                // validDate null.
                if (data == null) {
                    if (listener != null) {
                        listener.onFailed("remote service has no valid data");
                    }
                    return;
                }
                password = data.content;
                validDate = data.validDate;
                if (listener != null) {
                    listener.onDidCopyed(data, content);
                }
            }

            @Override
            public void onFailed(String code, String msg) {
                if (listener != null) {
                    listener.onFailed(msg);
                }
            }

            @Override
            public void onSuccess(ResponseParameter responseParameter) {
                // The cast assumes the response to this request is an
                // ApiShareTaoCodePasswordResponse.
                ApiShareTaoCodePasswordResponse apiShareTaoCodePasswordResponse = (ApiShareTaoCodePasswordResponse) responseParameter;
                handleResponse(apiShareTaoCodePasswordResponse);
            }
        });
    }

    public String getPassword() {
        return password;
    }

    public String getValidDate() {
        return validDate;
    }
}
