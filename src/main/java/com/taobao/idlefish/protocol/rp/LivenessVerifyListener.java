package com.taobao.idlefish.protocol.rp;

/**
 * Result of a liveness (face) verification.
 */
public interface LivenessVerifyListener {

    void onLivenessSuccess();

    void onLivenessFailed(String msg);
}
