package com.taobao.idlefish.protocol.fmnn;

import java.util.HashMap;

/**
 * Listener registered by model name: gets each computed result, or an error code.
 */
public interface FMNNReceiver {

    void onReceive(HashMap<String, Object> scores);

    void onError(int errorCode);
}
