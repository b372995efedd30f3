/*
 * Implements a group node whose children are tracks, written to JSON under the type name "track"
 * with the children exposed as a "tracks" list. DisableCircularReferenceDetect makes fastjson
 * write each child inline instead of as a $ref reference. Reading the list back appends each
 * parsed track as a child of this group.
 */
package com.taobao.tixel.dom.nle.impl;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.taobao.tixel.dom.Node;
import com.taobao.tixel.dom.v1.TrackGroup;

import java.util.ArrayList;
import java.util.List;

@JSONType(serialzeFeatures = {SerializerFeature.WriteClassName, SerializerFeature.DisableCircularReferenceDetect},
        typeName = DefaultTrackGroup.TYPE_NAME)
public class DefaultTrackGroup extends AbstractTrack implements TrackGroup {
    static final String TYPE_NAME = "track";
    private boolean mute;
    private float volume = 1.0f;

    @JSONField(name="tracks")
    public List<AbstractTrack> getTracks() {
        ArrayList<AbstractTrack> tracks = new ArrayList<>();
        for (Node node : this) {
            tracks.add((AbstractTrack) node);
        }
        return tracks;
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public boolean isMute() {
        return mute;
    }

    @Override
    public void setMute(boolean mute) {
        this.mute = mute;
    }

    // Appends the given tracks after any existing children rather than replacing them, so calling
    // this on a group that already has children keeps those children; null is a no-op.
    public void setTracks(List<AbstractTrack> tracks) {
        if (null != tracks) {
            for (AbstractTrack track : tracks) {
                this.appendChild(track);
            }
        }
    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
    }
}
