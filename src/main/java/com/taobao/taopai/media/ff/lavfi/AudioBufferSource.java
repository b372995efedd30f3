/*
 * Describes an abuffer source node with sample rate, sample format, channel layout and channel
 * count. buildOptions writes each of these as a filter option only when it is set.
 */
package com.taobao.taopai.media.ff.lavfi;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

import java.util.ArrayList;
import java.util.List;

@JSONType(typeName = AudioBufferSource.NAME)
public class AudioBufferSource extends NodeCreateInfo {
    public final static String NAME = "abuffer";

    public AudioBufferSource() {
        super(NAME);
    }

    @JSONField(name = "sample_rate")
    public int sampleRate;
    /**
     * -1 marks the numeric format as unset. Any other value wins over the sampleFmt string.
     */
    public int sampleFmtId = -1;
    @JSONField(name = "sample_fmt")
    public String sampleFmt;

    /**
     * 0 marks the numeric layout as unset, and in that case the channelLayout string is used if
     * present.
     */
    public long channelLayoutId;
    @JSONField(name = "channel_layout")
    public String channelLayout;

    @JSONField(name = "channels")
    public int channelCount;

    /**
     * A zero rate and a zero channel count count as unset. Rate 44100, format id 1 and 2 channels
     * with no layout yield sample_rate, 44100, sample_fmt, 1, channels, 2.
     */
    @Override
    Object[] buildOptions() {
        List<Object> list = new ArrayList<>();
        if (sampleRate != 0) {
            list.add(KEY_SAMPLE_RATE);
            list.add(sampleRate);
        }
        if (-1 != sampleFmtId) {
            list.add(KEY_SAMPLE_FMT);
            list.add(sampleFmtId);
        } else if (null != sampleFmt) {
            list.add(KEY_SAMPLE_FMT);
            list.add(sampleFmt);
        }
        if (channelCount != 0) {
            list.add(KEY_CHANNEL_COUNT);
            list.add(channelCount);
        }
        if (0L != channelLayoutId) {
            list.add(KEY_CHANNEL_LAYOUT);
            list.add(channelLayoutId);
        } else if (null != channelLayout) {
            list.add(KEY_CHANNEL_LAYOUT);
            list.add(channelLayout);
        }
        return list.toArray();
    }
}
