package com.taobao.taopai.stage;

/**
 * Told when an image host gets its first frame.
 */
public interface OnReadyStateChangedCallback {

    /**
     * @param key the image host whose state changed
     */
    void onReadyStateChanged(Object key);
}
