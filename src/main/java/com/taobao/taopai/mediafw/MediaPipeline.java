package com.taobao.taopai.mediafw;

import com.taobao.tixel.api.function.Supplier;

public interface MediaPipeline {

    void start();

    void stop();

    void close();

    boolean isStopped();

    /**
     * @param command 1 command pair, 2 int command, 3 float command (see
     *                {@link MediaPipelineSupport})
     */
    int sendCommand(int nodeId, int command, int arg1, int arg2);

    int getNodeID(Supplier<?> node);
}
