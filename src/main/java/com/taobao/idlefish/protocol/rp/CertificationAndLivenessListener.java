package com.taobao.idlefish.protocol.rp;

/**
 * Result of a real-name certification with liveness.
 */
public interface CertificationAndLivenessListener {

    void onVerifySuccess();

    void onVerifyFailed();
}
