package com.taobao.taopai.media;

import android.media.MediaFormat;

import java.io.IOException;

/**
 * Creates an encoder for a track format: a {@link MediaCodecContext} or an ffmpeg
 * {@link com.taobao.taopai.media.ff.CodecContext}.
 */
public interface EncoderFactory {
    Object createEncoder(MediaFormat format) throws IOException;
}
