/*
 * Stores the loaded publish-tab options in PostSuccessHelper when the response carries data; a
 * null response, null data or a failure leaves the stored options unchanged.
 */
package com.taobao.idlefish.post.init;

import com.taobao.idlefish.post.service.request.ApiPublishButtonListResponse;
import com.taobao.idlefish.post.util.PostSuccessHelper;
import com.taobao.idlefish.protocol.net.ApiCallBack;

/**
 * Keeps the publish tab's options that were loaded.
 */
public class PublishButtonListCallback extends ApiCallBack<ApiPublishButtonListResponse> {

    @Override
    public void onSuccess(ApiPublishButtonListResponse obj) {
        if (obj != null && obj.getData() != null) {
            PostSuccessHelper.getInstance().setPublishButtons(obj.getData());
        }
    }

    @Override
    public void onFailed(String code, String msg) {
    }
}
