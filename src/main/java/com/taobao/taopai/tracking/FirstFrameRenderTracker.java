package com.taobao.taopai.tracking;

/**
 * Times a session from its start to the first frame its compositor renders.
 */
public interface FirstFrameRenderTracker {

    void onStart();

    /**
     * The first frame is rendered.
     */
    void onStop();
}
