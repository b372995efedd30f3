/*
 * Holds an audio clip placed on the timeline: a file path, an optional time edit, a mute flag and
 * a volume, on top of AbstractTrack timing. It only stores and returns these values. None is
 * validated, and none has a property-id case here, so the property methods go straight to
 * AbstractTrack's handling.
 */
package com.taobao.tixel.dom.nle.impl;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.taobao.tixel.dom.v1.AudioTrack;
import com.taobao.tixel.dom.v1.TimeEdit;

/**
 * This class describes an audio clip element that can exist on the NLE timeline.
 * timeEdit defines transformation of the audio clip
 * filePath file path of the media clip
 */
@JSONType(
    typeName = DefaultAudioTrack.TYPE_NAME,
    serialzeFeatures = {SerializerFeature.WriteClassName}
)
public final class DefaultAudioTrack extends AbstractTrack implements AudioTrack {

    static final String TYPE_NAME = "audio";
    private String filePath;
    private TimeEdit timeEdit;
    // A new track is unmuted at volume 1.0. Volume is kept as given, with no range check.
    private boolean mute = false;
    private float volume = 1.0f;

    @Override
    public String getPath() {
        return this.filePath;
    }

    @Nullable
    @Override
    public TimeEdit getTimeEdit() {
        return this.timeEdit;
    }

    @Override
    public float getVolume() {
        return this.volume;
    }

    @Override
    public boolean isMute() {
        return mute;
    }

    @Override
    public void setMute(boolean mute) {
        this.mute = mute;
    }

    @Override
    public void setPath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void setTimeEdit(@Nullable final TimeEdit timeEdit) {
        this.timeEdit = timeEdit;
    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
    }
}
