package com.taobao.idlefish.protocol.fmnn;

import java.util.Map;

/**
 * Result of one PFMNN.runCompute: the model's outputs, or an error code.
 */
public interface NNCallback {

    void onSuccess(Map<String, Object> result);

    void onError(int errorCode);
}
