package com.taobao.taopai.mediafw;

/**
 * Builds or changes the graph before each start pass of the pipeline.
 */
public interface MediaGraphClient {

    int mutate(MediaPipeline pipeline, MediaGraph graph) throws Throwable;
}
