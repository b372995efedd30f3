/*
 * Bridges the verify-token API to the liveness step: a successful answer's data.verifyToken goes,
 * with the stored context and listener, to AlipayVerify.startLiveness, while a gateway failure or
 * a missing token ends in the listener's onLivenessFailed.
 */
package com.taobao.idlefish.post.verify;

import android.content.Context;
import android.text.TextUtils;

import com.taobao.idlefish.protocol.net.ApiCallBack;
import com.taobao.idlefish.protocol.rp.LivenessVerifyListener;

/**
 * Starts the liveness verification with the token got, or reports that none came.
 */
public class VerifyTokenCallback extends ApiCallBack<ApiRPGetVerifyTokenRes> {

    private final AlipayVerify verify;
    private final Context context;
    private final LivenessVerifyListener listener;

    public VerifyTokenCallback(AlipayVerify verify, Context context, LivenessVerifyListener listener) {
        this.verify = verify;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onSuccess(ApiRPGetVerifyTokenRes obj) {
        String token = obj != null && obj.getData() != null ? obj.getData().verifyToken : null;
        // An empty token counts as missing and is routed through onFailed with a null code and the
        // message "no verify token".
        if (TextUtils.isEmpty(token)) {
            onFailed(null, "no verify token");
            return;
        }
        verify.startLiveness(context, token, listener);
    }

    @Override
    public void onFailed(String code, String msg) {
        if (listener != null) {
            listener.onLivenessFailed(msg);
        }
    }
}
