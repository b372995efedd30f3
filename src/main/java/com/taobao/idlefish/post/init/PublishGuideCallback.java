package com.taobao.idlefish.post.init;

import android.util.Log;

import com.taobao.idlefish.protocol.net.ApiCallBack;
import com.taobao.idlefish.protocol.net.ResponseParameter;

/**
 * Result of the publish guide request; a failure is only logged, the guide then stays as it was.
 */
public class PublishGuideCallback extends ApiCallBack<ResponseParameter> {

    @Override
    public void onSuccess(ResponseParameter obj) {
        Log.d("PostInit", "publish guide loaded: " + (obj != null ? obj.getApi() : null));
    }

    @Override
    public void onFailed(String code, String msg) {
        Log.e("PostInit", "publish guide failed: " + code + " " + msg);
    }
}
