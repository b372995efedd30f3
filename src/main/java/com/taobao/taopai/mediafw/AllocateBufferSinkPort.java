package com.taobao.taopai.mediafw;

/**
 * A consumer that owns the buffers its producer fills, and takes the end of stream on one of them.
 */
public interface AllocateBufferSinkPort extends TypedWriterPort {

    void writeEndOfStream(MediaSample sample);
}
