/*
 * Base for timeline tracks: keeps an id, a shard mask, metadata, a name, the start time, in point
 * and out point, and a string map of extras. The JSONType annotation lists the concrete track
 * classes and names the key that carries each one's type, so fastjson can choose the subclass when
 * parsing; setType exists only to absorb that key. Timing values can be set directly or through
 * setFloatProperty, which subclasses reach after handling their own property ids.
 */
package com.taobao.tixel.dom.nle.impl;

import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.taobao.tixel.dom.Metadata;
import com.taobao.tixel.dom.PropertyId;
import com.taobao.tixel.dom.impl.AbstractElement;
import com.taobao.tixel.dom.v1.Track;

import java.io.Serializable;
import java.util.Map;

/**
 * An abstract track with fields of startTime, inPoint, outPoint.
 */
@JSONType(
        seeAlso = {
                DefaultVideoTrack.class,
                DefaultAudioTrack.class,
                DefaultTrackGroup.class,
                DefaultStickerTrack.class,
                DefaultFilterTrack.class,
                DefaultTextTrack.class,
                DefaultEffectTrack.class,
                DefaultFaceShaperTrack.class,
                DefaultSkinBeautifierTrack.class,
                DefaultImageTrack.class,
                DefaultPasterTrack.class,
                DefaultDrawingTrack.class
        }
        , typeKey = AbstractTrack.TYPE_KEY
        , serialzeFeatures = {
        SerializerFeature.WriteClassName
        }
)
public abstract class AbstractTrack extends AbstractElement implements Track, Serializable {
    protected static final String TYPE_KEY = "type";
    // Zero means no id has been assigned yet; initialize checks against it.
    private int id;
    // Starts at -1, which has every bit set, the same value as ~0.
    private int shard = -1;

    protected Metadata<? extends com.taobao.tixel.dom.nle.Track> metadata;
    private String name;
    private float startTime;
    private float inPoint;
    private float outPoint;
    private Map<String, String> extras;

    @Override
    public Map<String, String> getExtras() {
        return this.extras;
    }

    public int getId() {
        return id;
    }

    @Override
    public float getInPoint() {
        return inPoint;
    }

    @Override
    public Metadata<? extends com.taobao.tixel.dom.nle.Track> getMetadata() {
        return metadata;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public float getOutPoint() {
        return outPoint;
    }

    @Override
    public int getShardMask() {
        return this.shard;
    }

    @Override
    public final float getStartTime() {
        return startTime;
    }

    // Allows a single assignment: once id is non-zero, any further call throws. Calling it with 0
    // leaves the track looking unassigned, so a later call with a real id still succeeds.
    public void initialize(int id) throws IllegalStateException {
        if (0 != this.id) {
            throw new IllegalStateException("already initialized");
        }
        this.id = id;
    }

    @Override
    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    // Returns true for start time, in point and out point; other ids go to AbstractElement, and
    // its answer is returned. No ordering between in point and out point is enforced here.
    @Override
    public boolean setFloatProperty(@PropertyId int propertyId, float value) {
        switch(propertyId) {
            case PropertyId.startTime:
                this.startTime = value;
                break;
            case PropertyId.inPoint:
                this.inPoint = value;
                break;
            case PropertyId.outPoint:
                this.outPoint = value;
                break;
            default:
                return super.setFloatProperty(propertyId, value);
        }

        return true;
    }

    @Override
    public void setInPoint(float inPoint) {
        this.inPoint = inPoint;
    }

    @Override
    public void setMetadata(Metadata<? extends com.taobao.tixel.dom.nle.Track> metadata) {
        this.metadata = metadata;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    // The value is cast to String, so another type throws ClassCastException. Only the name is
    // handled at this level.
    @Override
    public boolean setObjectProperty(int propertyId, Object value) {
        switch(propertyId) {
            case PropertyId.name:
                this.name = (String) value;
                return true;

            default:
                return super.setObjectProperty(propertyId, value);
        }
    }

    @Override
    public void setOutPoint(float outPoint) {
        this.outPoint = outPoint;
    }

    @Override
    public void setShardMask(int mask) {
        this.shard = mask;
    }

    @Override
    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    // Accepts the type key during deserialization; the value is ignored.
    public final void setType(String type) {
    }
}
