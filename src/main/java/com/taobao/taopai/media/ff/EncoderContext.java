package com.taobao.taopai.media.ff;

/**
 * An ffmpeg encoder context, found by codec id or, when the id is -1, by name.
 */
public class EncoderContext extends CodecContext {
    public EncoderContext(int mediaType, int codecId, String name) {
        this.nPtr = nCreateEncoder(mediaType, codecId, name);
    }
}
