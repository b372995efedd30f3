/*
 * Serves as the root of a track document. It owns a DefaultTrackGroup root, the canvas width and
 * height, a four-int view box, the duration and the metadata, and it also creates node
 * implementations. When the document is loaded, fastjson builds it through the @JSONCreator
 * constructor from the "root" property. A missing root becomes an empty group, so
 * getDocumentElement never returns null. The width and height getters are kept out of JSON, and
 * the two values travel instead as the canvasSize pair through getCanvasSize and
 * setCanvasSize(int[]).
 */
package com.taobao.tixel.dom.nle.impl;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;
import com.taobao.tixel.dom.Metadata;
import com.taobao.tixel.dom.Node;
import com.taobao.tixel.dom.graphics.DrawingGroup2D;
import com.taobao.tixel.dom.impl.graphics.DefaultDrawingGroup2D;
import com.taobao.tixel.dom.impl.shape.DefaultPathShape2D;
import com.taobao.tixel.dom.nle.AnimationTrack;
import com.taobao.tixel.dom.nle.impl.canvas.DefaultCanvasMake;
import com.taobao.tixel.dom.shape.PathShape2D;
import com.taobao.tixel.dom.v1.AudioTrack;
import com.taobao.tixel.dom.v1.DrawingTrack;
import com.taobao.tixel.dom.v1.EditableMaterialTrack;
import com.taobao.tixel.dom.v1.EffectTrack;
import com.taobao.tixel.dom.v1.FaceShaperTrack;
import com.taobao.tixel.dom.v1.FilterTrack;
import com.taobao.tixel.dom.v1.ImageTrack;
import com.taobao.tixel.dom.v1.PasterTrack;
import com.taobao.tixel.dom.v1.SkinBeautifierTrack;
import com.taobao.tixel.dom.v1.StickerTrack;
import com.taobao.tixel.dom.v1.TextTrack;
import com.taobao.tixel.dom.v1.TixelDocument;
import com.taobao.tixel.dom.v1.TrackGroup;
import com.taobao.tixel.dom.v1.VideoTrack;
import com.taobao.tixel.dom.v1.canvas.CanvasMake;

import java.io.Serializable;

public class DefaultTixelDocument implements TixelDocument, Serializable {
    /**
     * Final, so the root group is fixed once the document is constructed; content changes happen
     * inside this group.
     */
    private final DefaultTrackGroup documentElement;
    private int width;
    private int height;
    /**
     * Laid out as [x, y, width, height]; it is zero-filled until set, and getViewBox treats a zero
     * width or height as no view box at all.
     */
    private final int[] viewBox = new int[4];
    private float duration;

    private Metadata<? extends TixelDocument> metadata;

    @SuppressWarnings("unused")
    public int sequence;

    @JSONCreator
    public DefaultTixelDocument(
            @JSONField(name = "root")
                    DefaultTrackGroup documentElement
    ) {
        if (null == documentElement) {
            documentElement = new DefaultTrackGroup();
        }
        this.documentElement = documentElement;
    }

    /**
     * Only detaches the node from its current parent and returns it; the node is not inserted into
     * this document, so the caller still has to append it somewhere.
     */
    @Override
    public <T extends Node> T adoptNode(T node) {
        Node parent = node.getParentNode();
        if (null != parent) {
            parent.removeChild(node);
        }
        return node;
    }

    /**
     * Matches on exact Class identity, so an unlisted type returns null, and so does an
     * implementation class such as DefaultVideoTrack.class. For example,
     * createNode(VideoTrack.class) returns a new DefaultVideoTrack.
     */
    @Override
    public <T extends Node> T createNode(Class<T> type) {
        if (TrackGroup.class == type) {
            return (T) new DefaultTrackGroup();
        }

        if (EffectTrack.class == type) {
            return (T) new DefaultEffectTrack();
        }

        if (StickerTrack.class == type) {
            return (T) new DefaultStickerTrack();
        }

        if (TextTrack.class == type) {
            return (T) new DefaultTextTrack();
        }

        if (FilterTrack.class == type) {
            return (T) new DefaultFilterTrack();
        }
        if (AudioTrack.class == type) {
            return (T) new DefaultAudioTrack();
        }

        if (VideoTrack.class == type) {
            return (T) new DefaultVideoTrack();
        }
        if (ImageTrack.class == type) {
            return (T) new DefaultImageTrack();
        }

        if (AnimationTrack.class == type) {
            return (T) new DefaultAnimationTrack();
        }

        if (FaceShaperTrack.class == type) {
            return (T) new DefaultFaceShaperTrack();
        }

        if (SkinBeautifierTrack.class == type) {
            return (T) new DefaultSkinBeautifierTrack();
        }

        if (PasterTrack.class == type) {
            return (T) new DefaultPasterTrack();
        }

        if (DrawingTrack.class == type) {
            return (T) new DefaultDrawingTrack();
        }

        if (PathShape2D.class == type) {
            return (T) new DefaultPathShape2D();
        }

        if (DrawingGroup2D.class == type) {
            return (T) new DefaultDrawingGroup2D();
        }
        if (EditableMaterialTrack.class == type) {
            return (T) new DefaultEditableMaterialTrack();
        }

        return null;
    }

    public int[] getCanvasSize() {
        return new int[]{
                width, height
        };
    }

    @Override
    @JSONField(name = "root")
    public DefaultTrackGroup getDocumentElement() {
        return documentElement;
    }

    @Override
    public float getDuration() {
        return duration;
    }

    @Override
    @Nullable
    public <T> T getFactory(Class<T> type) {
        // CanvasMake is the only supported type; each call builds a new DefaultCanvasMake, and
        // every other type yields null.
        if (CanvasMake.class == type) {
            return (T) new DefaultCanvasMake();
        }

        return null;
    }

    @JSONField(serialize = false)
    @Override
    public int getHeight() {
        return height;
    }

    @Override
    @Nullable
    public Metadata<? extends TixelDocument> getMetadata() {
        return metadata;
    }

    @Override
    @JSONField(name = "viewBox")
    public int[] getViewBox() {
        // Returns null when the width or height slot is 0, so for example setViewBox(0, 0, 720, 0)
        // reads back as null. fastjson by default skips null properties, so the document is then
        // written without a viewBox. Otherwise the internal array itself is returned, and writes
        // to it change the document.
        if (viewBox[2] == 0 || viewBox[3] == 0) {
            return null;
        }

        return viewBox;
    }

    @Override
    @JSONField(serialize = false)
    public int getWidth() {
        return width;
    }

    @Override
    public void setCanvasSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Accepts partial input: {720} sets only the width, null or an empty array changes nothing,
     * and any elements after the second are ignored.
     */
    public void setCanvasSize(int[] size) {
        if (null != size && size.length > 0) {
            this.width = size[0];
        }
        if (null != size && size.length > 1) {
            this.height = size[1];
        }
    }

    @Override
    public void setDuration(float duration) {
        this.duration = duration;
    }

    @Override
    public void setMetadata(Metadata<? extends TixelDocument> metadata) {
        this.metadata = metadata;
    }

    /**
     * Reads back the [x, y, width, height] that getViewBox writes; any other length is ignored.
     */
    @JSONField(name = "viewBox")
    public void setViewBox(int[] viewBox) {
        if (null != viewBox && 4 == viewBox.length) {
            setViewBox(viewBox[0], viewBox[1], viewBox[2], viewBox[3]);
        }
    }

    @Override
    public void setViewBox(int x, int y, int width, int height) {
        viewBox[0] = x;
        viewBox[1] = y;
        viewBox[2] = width;
        viewBox[3] = height;
    }
}
