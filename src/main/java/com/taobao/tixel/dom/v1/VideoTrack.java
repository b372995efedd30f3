/*
 * A video track with a current path, an original path, a volume and a mute flag, each settable.
 */
package com.taobao.tixel.dom.v1;

public interface VideoTrack extends Track {

    String getOriginalPath();

    String getPath();

    float getVolume();

    boolean isMute();

    void setMute(boolean mute);

    void setOriginalPath(String originalPath);

    void setPath(String path);

    void setVolume(float volume);
}
