package com.taobao.taopai.mediafw;

import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * Drives one MediaCodec for a codec node and brings its events to the node's thread.
 */
public interface MediaCodecClient {

    /**
     * Starts the codec.
     *
     * @return the input surface for surface input, otherwise null
     */
    Surface start();

    void stop();

    void sendMessage(int what);

    ByteBuffer getInputBuffer(int index);

    ByteBuffer getOutputBuffer(int index);

    void releaseOutputBuffer(int index, long timestamp);
}
