package com.taobao.taopai.mediafw;

import com.taobao.tixel.api.function.Supplier;

/**
 * Hears from the pipeline on its thread.
 */
public interface MediaPipelineClient {

    void onError(MediaPipeline pipeline, MediaPipelineException error);

    /**
     * @param progress what the node passed to {@link MediaNodeHost#setRate}
     */
    void onNodeProgress(MediaPipeline pipeline, Supplier<?> node, float progress);

    /**
     * A node whose source port has no link reached the end of its stream.
     */
    void onNodeComplete(MediaPipeline pipeline, Supplier<?> node, int port);

    /**
     * The pipeline reached STARTED, STOPPED or DEAD.
     */
    void onStateTransition(MediaPipeline pipeline);
}
