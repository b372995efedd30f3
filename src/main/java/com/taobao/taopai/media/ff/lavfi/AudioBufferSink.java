/*
 * Describes an abuffersink node with optional lists of sample rates, sample formats, channel
 * counts and channel layouts. buildOptions turns them into filter options, and they map to
 * snake_case JSON keys for fastjson.
 */
package com.taobao.taopai.media.ff.lavfi;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

import java.util.ArrayList;
import java.util.List;

/**
 * The type name equals the filter name, which matches the typeKey "name" on NodeCreateInfo, so
 * fastjson can pick this class when decoding.
 */
@JSONType(typeName = AudioBufferSink.NAME)
public class AudioBufferSink extends NodeCreateInfo {
    public final static String NAME = "abuffersink";

    public AudioBufferSink() {
        super(NAME);
    }

    @JSONField(name = "sample_rates")
    public int[] sampleRates;
    @JSONField(name = "sample_fmts")
    public String[] sampleFormatNames;
    /**
     * Numeric formats have no JSON name and, when set, take precedence over sampleFormatNames in
     * buildOptions.
     */
    public int[] sampleFormats;
    @JSONField(name = "channel_counts")
    public int[] channelCounts;
    @JSONField(name = "channel_layouts")
    public String[] channelLayoutNames;
    /**
     * When set, these take precedence over channelLayoutNames in the same way.
     */
    public long[] channelLayoutIds;

    /**
     * Null fields are left out, so a sink with nothing set yields an empty array and getString
     * writes abuffersink= with no options.
     */
    @Override
    Object[] buildOptions() {
        List<Object> list = new ArrayList<>();
        if (null != sampleRates) {
            list.add(KEY_SAMPLE_RATE);
            list.add(sampleRates);
        }
        if (null != sampleFormats) {
            list.add(KEY_SAMPLE_FMT);
            list.add(sampleFormats);
        } else if (null != sampleFormatNames) {
            list.add(KEY_SAMPLE_FMT);
            list.add(sampleFormatNames);
        }
        if (null != channelCounts) {
            list.add(KEY_CHANNEL_COUNT);
            list.add(channelCounts);
        }
        if (null != channelLayoutIds) {
            list.add(KEY_CHANNEL_LAYOUT);
            list.add(channelLayoutIds);
        } else if (null != channelLayoutNames) {
            list.add(KEY_CHANNEL_LAYOUT);
            list.add(channelLayoutNames);
        }
        return list.toArray();
    }
}
