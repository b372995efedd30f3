/*
 * Settings of an audio track, each with a getter and a setter: source path, volume, mute flag and
 * an optional time edit. The path and the time edit may be null.
 */
package com.taobao.tixel.dom.v1;

import android.support.annotation.Nullable;

public interface AudioTrack extends Track
{
    @Nullable
    TimeEdit getTimeEdit();

    float getVolume();

    @Nullable
    String getPath();

    boolean isMute();

    void setMute(boolean mute);

    void setPath(String path);

    void setTimeEdit(@Nullable TimeEdit timeEdit);

    void setVolume(float volume);
}
