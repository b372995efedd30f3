package com.taobao.tixel.dom.v1;

/**
 * A track whose children are tracks; mute and volume apply to all of them.
 */
public interface TrackGroup extends Track {

    float getVolume();

    boolean isMute();

    void setMute(boolean mute);

    void setVolume(float volume);
}
