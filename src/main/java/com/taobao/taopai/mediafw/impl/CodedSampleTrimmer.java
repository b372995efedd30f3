/*
 * Trims coded samples by seeking. The reader seeks to the trim start, shifted timestamps are
 * reported relative to it, and feeding stops at the first key frame at or after the trim end.
 * reset re-arms the trimmer for another pass.
 */
package com.taobao.taopai.mediafw.impl;

import android.media.MediaCodec;

public class CodedSampleTrimmer implements SeekingTimeEditor {

    private final long trimStart;
    private final long trimEnd;
    private boolean endReached;

    public CodedSampleTrimmer(long trimStart, long trimEnd) {
        this.trimStart = trimStart;
        this.trimEnd = trimEnd;
    }

    @Override
    public void reset() {
        this.endReached = false;
    }

    @Override
    public long getSeekTime() {
        // The reader is expected to seek here, so no samples before trimStart are filtered out.
        return trimStart;
    }

    @Override
    public long getSampleTime(long timestamp) {
        // For example, with trimStart 2,000,000, a sample at 5,000,000 maps to 3,000,000.
        return timestamp - trimStart;
    }

    @Override
    public int feedSample(long timestamp, int flags) {
        // Once the end is reached, every later sample gets 3 until reset is called.
        if (this.endReached) {
            return 3;
        }

        // The end only takes effect at a key frame, so the run of frames that starts before
        // trimEnd is kept whole. For example, with trimEnd at 10 s and key frames at 9 s and 11 s,
        // frames from 9 s through just under 11 s pass, and the 11 s key frame ends the stream.
        if (timestamp >= this.trimEnd && (flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) > 0) {
            this.endReached = true;
            return 3;
        }

        return 0;
    }

    @Override
    public long getCompositionTime(long timestamp) {
        // Composition time is passed through unchanged. Only getSampleTime shifts by trimStart.
        return timestamp;
    }

    @Override
    public int feedEndOfStream(long timestamp) {
        // this sample trimmer is inherently a SEEK sample trimmer
        return 3;
    }

}
