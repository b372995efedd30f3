package com.taobao.taopai.tracking;

/**
 * Told when a recording starts, stops or fails.
 */
public interface MediaRecorderTracker {
    void startRecord();

    void stopRecord();

    void onError(Throwable error);
}
