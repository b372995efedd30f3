/*
 * Extends the option-storing callback to notify a PostInit.MakeReadyCallback. Success stores the
 * options and then reports ready, even when the response held no data. Failure reports an error
 * without storing anything.
 */
package com.taobao.idlefish.post.init;

import com.taobao.idlefish.post.service.request.ApiPublishButtonListResponse;

/**
 * Keeps the publish tab's options, then tells the waiting caller whether publishing is ready.
 */
public class PublishButtonReadyCallback extends PublishButtonListCallback {

    private final PostInit.MakeReadyCallback mCallback;

    public PublishButtonReadyCallback(PostInit.MakeReadyCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onSuccess(ApiPublishButtonListResponse obj) {
        super.onSuccess(obj);
        if (mCallback != null) {
            mCallback.onReady();
        }
    }

    @Override
    public void onFailed(String code, String msg) {
        if (mCallback != null) {
            mCallback.onError();
        }
    }
}
