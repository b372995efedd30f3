package com.taobao.taopai.mediafw;

import java.io.Closeable;

/**
 * One node of a {@link MediaGraph}. The lifecycle calls return 0 when done, 1 when the node
 * finishes later through {@link MediaNodeHost#setState}, and a negative value on failure.
 */
public interface MediaNode extends Closeable {

    enum State {
        LOADED,
        LOADED_TO_IDLE,
        IDLE,
        IDLE_TO_LOADED,
        IDLE_TO_EXECUTING,
        EXECUTING,
        EXECUTING_TO_IDLE,
    }

    ProducerPort getSourcePort(int portIndex);

    ConsumerPort getSinkPort(int portIndex);

    void setSourcePortLink(int portIndex, ConsumerPort downstream);

    void setSinkPortLink(int portIndex, ProducerPort upstream);

    int realize() throws Throwable;

    int start() throws Throwable;

    int stop() throws Throwable;

    int unrealize() throws Throwable;

    /**
     * @param message {@link MediaNodeHost#MESSAGE_SINK_PORT_LINK_EOS}
     */
    void onHostMessage(int message, int portIndex);

    /**
     * Receives what the node sent through {@link MediaNodeHost#sendNodeMessage}, on the pipeline
     * thread.
     */
    void onNodeMessage(int messageType, int value);

    int sendCommand(int command, int param0, int param1);
}
