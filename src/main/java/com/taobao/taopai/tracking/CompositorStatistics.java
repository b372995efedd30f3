package com.taobao.taopai.tracking;

/**
 * Frame timing callbacks from a compositor: one frame runs from onBeginFrame through its render
 * phases (0, 1, 2, 3) to onEndFrame.
 */
public interface CompositorStatistics {

    void onBeginFrame();

    void onRenderProgress(int phase);

    void onEndFrame();
}
