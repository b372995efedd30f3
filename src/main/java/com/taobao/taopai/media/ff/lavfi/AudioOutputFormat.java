/*
 * Describes an aformat node that limits sample rates, sample formats and channel layouts. Each
 * option is left out when its array is null.
 */
package com.taobao.taopai.media.ff.lavfi;

import com.taobao.taopai.media.ff.AVSupport;

import java.util.ArrayList;
import java.util.List;

public class AudioOutputFormat extends NodeCreateInfo {
    public int[] sampleRates;
    public String[] sampleFormatNames;
    /**
     * When set, numeric ids take precedence over sampleFormatNames and are turned into names
     * through AVSupport before they are written.
     */
    public int[] sampleFormatIds;

    /**
     * These take the same precedence over channelLayoutNames and are also turned into names at
     * build time.
     */
    public long[] channelLayoutIds;
    public String[] channelLayoutNames;

    public AudioOutputFormat() {
        super("aformat");
    }

    /**
     * This node uses the plural option keys, unlike the singular keys used by abuffer.
     */
    @Override
    Object[] buildOptions() {
        List<Object> list = new ArrayList<>();
        if (null != sampleRates) {
            list.add(KEY_SAMPLE_RATES);
            list.add(sampleRates);
        }
        if (null != sampleFormatIds) {
            String[] strings = AVSupport.getSampleFormatNames(sampleFormatIds);
            list.add(KEY_SAMPLE_FMTS);
            list.add(strings);
        } else if (null != sampleFormatNames) {
            list.add(KEY_SAMPLE_FMTS);
            list.add(sampleFormatNames);
        }

        if (null != channelLayoutIds) {
            String[] strings = AVSupport.getChannelLayoutNames(channelLayoutIds);
            list.add(KEY_CHANNEL_LAYOUTS);
            list.add(strings);
        } else if (null != channelLayoutNames) {
            list.add(KEY_CHANNEL_LAYOUTS);
            list.add(channelLayoutNames);
        }

        return list.toArray();
    }
}
