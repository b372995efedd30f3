/*
 * Describes a video clip through a local file path, an original path, a mute flag and a volume
 * that starts at 1.0, and is written to JSON under the type name "video". Mute and volume are
 * stored independently, and nothing in this class combines them.
 */
package com.taobao.tixel.dom.nle.impl;

import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.taobao.tixel.dom.v1.VideoTrack;

@JSONType(
        serialzeFeatures = {SerializerFeature.WriteClassName},
        typeName = DefaultVideoTrack.TYPE_NAME
)
final public class DefaultVideoTrack extends AbstractTrack implements VideoTrack {
    static final String TYPE_NAME = "video";
    private boolean mute;
    private float volume = 1.0f;
    // Read and written through getPath and setPath, so in JSON this value appears under the
    // property name "path", not "localPath".
    private String localPath;

    String originalPath;

    @Override
    public String getOriginalPath() {
        return originalPath;
    }

    @Override
    public String getPath() {
        return localPath;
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

    @Override
    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    @Override
    public void setPath(String path) {
        this.localPath = path;
    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
    }
}
