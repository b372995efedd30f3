/*
 * Root of a project document, holding metadata, a track group as its document element, the canvas
 * size, the duration and an optional view box. setViewBox takes origin and size as four ints,
 * while getViewBox may return null.
 */
package com.taobao.tixel.dom.v1;

import android.support.annotation.Nullable;

import com.taobao.tixel.dom.Document;
import com.taobao.tixel.dom.Metadata;

import java.io.Serializable;

/**
 * A particular Document which represents a Tixel project.
 */
public interface TixelDocument extends Document, Serializable
{
    Metadata<? extends TixelDocument> getMetadata();

    TrackGroup getDocumentElement();

    void setMetadata(Metadata<? extends TixelDocument> metadata);

    int getHeight();

    int getWidth();

    float getDuration();
    void setDuration(float duration);

    void setCanvasSize(int width, int height);

    void setViewBox(int x, int y, int w, int h);

    @Nullable
    int[] getViewBox();
}
