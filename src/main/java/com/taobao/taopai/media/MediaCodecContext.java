/*
 * Pairs a MediaCodec with a MediaFormat in one mutable holder, so the two can be handed around
 * together. Either one can be replaced through its setter.
 */
package com.taobao.taopai.media;

import android.media.MediaCodec;
import android.media.MediaFormat;

public class MediaCodecContext {
    private MediaCodec mediaCodec;
    private MediaFormat mediaFormat;

    /**
     * Stores both references as given, with no null check or copy.
     */
    public MediaCodecContext(MediaCodec mediaCodec, MediaFormat mediaFormat) {
        this.mediaCodec = mediaCodec;
        this.mediaFormat = mediaFormat;
    }

    public MediaFormat getMediaFormat() {
        return mediaFormat;
    }

    public MediaCodec getMediaCodec() {
        return mediaCodec;
    }

    public void setMediaFormat(final MediaFormat mediaFormat) {
        this.mediaFormat = mediaFormat;
    }

    public void setMediaCodec(final MediaCodec mediaCodec) {
        this.mediaCodec = mediaCodec;
    }
}
