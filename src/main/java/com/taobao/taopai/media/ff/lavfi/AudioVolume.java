/*
 * Describes a volume node. buildOptions always writes the volume option, which is 0.0 unless
 * setVolume was called, as addVolume does.
 */
package com.taobao.taopai.media.ff.lavfi;

import java.util.ArrayList;
import java.util.List;

public class AudioVolume extends NodeCreateInfo {
    private final static String NAME = "volume";

    public AudioVolume() {
        super(NAME);
    }

    private float volume;

    @Override
    Object[] buildOptions() {
        List<Object> list = new ArrayList<>();
        list.add(KEY_VOLUME);
        list.add(volume);
        return list.toArray();
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

}
