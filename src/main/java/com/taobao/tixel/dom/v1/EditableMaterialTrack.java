/*
 * A track for a user-editable material with position, scale, rotation, size, follow anchor, mask,
 * source path and an edit-state flag. Setters take separate x and y values, while the matching
 * getters return arrays.
 */
package com.taobao.tixel.dom.v1;

import android.support.annotation.Nullable;

import java.io.File;

public interface EditableMaterialTrack extends Track {

    float[] getFollowAnchor();

    String getMask();

    /**
     * May return null. setPath accepts null as either a File or a String.
     */
    @Nullable
    String getPath();

    float[] getPosition();

    float getRotation();

    float[] getScale();

    int[] getSize();

    boolean isEditState();

    void setFollowAnchor(float x, float y);

    void setIsEdit(boolean edit);

    void setMask(String mask);

    void setPath(@Nullable File file);

    void setPath(@Nullable String path);

    void setPosition(float x, float y);

    void setRotatio(float rotation);

    void setScale(float x, float y);

    void setSize(int width, int height);
}
