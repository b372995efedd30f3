/*
 * Holds the placement state of one editable material layer (source path, position, follow anchor,
 * rotation, scale, pixel size, edit flag and mask) as plain fields that fastjson writes with the
 * type name "editableMaterial". Paired values are set together through two-argument setters and
 * read back as newly allocated arrays, so changing a returned array does not change the track.
 * Unset geometry is marked with -1 rather than 0, through the constructor and the field
 * initializers.
 */
package com.taobao.tixel.dom.nle.impl;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.taobao.tixel.dom.v1.EditableMaterialTrack;

import java.io.File;

/**
 * WriteClassName together with typeName puts "editableMaterial" into the JSON, so a reader can
 * choose this class when it parses the object back.
 */
@JSONType(
        serialzeFeatures = {SerializerFeature.WriteClassName},
        typeName = DefaultEditableMaterialTrack.TYPE_NAME
)
public class DefaultEditableMaterialTrack extends AbstractTrack implements EditableMaterialTrack {
    static final String TYPE_NAME = "editableMaterial";
    private String path;
    private float positionY;
    private float positionX;
    private float followAnchorX;
    private float followAnchorY;
    public float rotation = -1f;
    private float scaleX = -1f;
    private float scaleY = -1f;
    private int width;
    private int height;
    private boolean isEdit;
    private String mask;

    // -1 marks a value that has not been assigned yet; for example, a fresh track reports
    // getPosition() as {-1, -1}, getSize() as {-1, -1} and getRotation() as -1, never a real
    // origin of 0.
    public DefaultEditableMaterialTrack(){
        positionX = -1f;
        positionY = -1f;
        width = -1;
        height = -1;
        followAnchorX = -1f;
        followAnchorY = -1f;
    }

    @Override
    public float[] getFollowAnchor() {
        return new float[]{followAnchorX,followAnchorY};
    }

    @Override
    public String getMask() {
        return mask;
    }

    @Nullable
    @Override
    public String getPath() {
        return path;
    }

    @Override
    public float[] getPosition() {
        return new float[]{positionX,positionY};
    }

    @Override
    public float getRotation() {
        return rotation;
    }

    @Override
    public float[] getScale() {
        return new float[]{scaleX,scaleY};
    }

    @Override
    public int[] getSize() {
        return new int[]{width,height};
    }

    @Override
    public boolean isEditState() {
        return isEdit;
    }

    @Override
    public void setFollowAnchor(float x, float y) {
        followAnchorX = x;
        followAnchorY = y;
    }

    @Override
    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    @Override
    public void setMask(String mask) {
        this.mask = mask;
    }

    @Override
    public void setPath(@Nullable File file) {
        // Only File.getPath() is kept, which is the path as the File was built and is not made
        // absolute; a null file clears the stored path.
        this.path = file != null ? file.getPath() : null;
    }

    @Override
    public void setPath(@Nullable String path) {
        this.path = path;
    }

    @Override
    public void setPosition(float x, float y) {
        positionX = x;
        positionY = y;
    }

    @Override
    public void setRotatio(@Nullable float rotation) {
        this.rotation = rotation;
    }

    @Override
    public void setScale(float x, float y) {
        scaleX = x;
        scaleY = y;
    }

    @Override
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }


}
