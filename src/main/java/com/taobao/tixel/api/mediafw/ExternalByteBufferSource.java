package com.taobao.tixel.api.mediafw;

import com.taobao.taopai.mediafw.TypedConsumerPort;

import java.nio.ByteBuffer;
import java.util.concurrent.Future;

/**
 * A source outside the pipeline, such as the microphone, that pushes its buffers to a receiver.
 */
public interface ExternalByteBufferSource {

    void startReceiving(TypedConsumerPort<ByteBuffer> receiver);

    /**
     * @return completes once no more buffers go to the receiver, or null
     */
    Future<Void> stopReceiving(TypedConsumerPort<ByteBuffer> receiver);
}
