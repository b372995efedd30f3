/*
 * Turns the RPSDK completion callback into the liveness listener's two outcomes: AUDIT_PASS is
 * success, and any other audit value is a failure described as the audit value and the code joined
 * by a colon.
 */
package com.taobao.idlefish.post.verify;

import com.alibaba.security.rp.RPSDK;
import com.taobao.idlefish.protocol.rp.LivenessVerifyListener;

/**
 * Tells the caller how the liveness verification ended: passed, or not, with the SDK's result.
 */
public class LivenessResultListener implements RPSDK.RPCompletedListener {

    private final AlipayVerify verify;
    private final LivenessVerifyListener listener;

    public LivenessResultListener(AlipayVerify verify, LivenessVerifyListener listener) {
        this.verify = verify;
        this.listener = listener;
    }

    @Override
    public void onAuditResult(RPSDK.AUDIT audit, String code) {
        // Without a listener, the result is dropped.
        if (listener == null) {
            return;
        }
        if (audit == RPSDK.AUDIT.AUDIT_PASS) {
            listener.onLivenessSuccess();
        } else {
            listener.onLivenessFailed(audit + ":" + code);
        }
    }
}
