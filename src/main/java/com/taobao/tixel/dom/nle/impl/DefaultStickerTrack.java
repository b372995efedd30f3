/*
 * Stores a sticker's content path under the JSON type name "sticker"; the File overload keeps
 * File.getPath(), and a null File clears the path. The rotation and scale values are public fields
 * with no accessors in this class.
 */
package com.taobao.tixel.dom.nle.impl;

import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.taobao.tixel.dom.v1.StickerTrack;

import java.io.File;

@JSONType(
        serialzeFeatures = {SerializerFeature.WriteClassName},
        typeName = DefaultStickerTrack.TYPE_NAME
)
public class DefaultStickerTrack extends AbstractTrack implements StickerTrack {
    static final String TYPE_NAME = "sticker";
    private String path;

    public float rotation;
    // Starts as null until something assigns an array.
    public float[] scale;

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public void setPath(File path) {
        this.path = path != null ? path.getPath() : null;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }
}
