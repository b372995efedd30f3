/*
 * Describes an anullsrc node with an optional sample rate and channel layout. A zero in either
 * field leaves that option out, and the layout is written as a plain number.
 */
package com.taobao.taopai.media.ff.lavfi;

import java.util.ArrayList;
import java.util.List;

public class AudioNullSource extends NodeCreateInfo {
    public int sampleRate;
    public int channelLayout;

    public AudioNullSource() {
        super("anullsrc");
    }

    @Override
    Object[] buildOptions() {
        List<Object> list = new ArrayList<>();
        if (sampleRate != 0) {
            list.add(KEY_SAMPLE_RATE);
            list.add(sampleRate);
        }
        if (channelLayout != 0) {
            list.add(KEY_CHANNEL_LAYOUT);
            list.add(channelLayout);
        }
        return list.toArray();
    }
}
