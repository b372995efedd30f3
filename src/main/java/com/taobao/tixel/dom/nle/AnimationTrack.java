package com.taobao.tixel.dom.nle;

import com.taobao.tixel.dom.v1.DrawingTrack;

/**
 * A drawing track made from an animation source and its parameters.
 */
public interface AnimationTrack extends DrawingTrack {

    Object getParameter(int key);

    String getSourceUri();

    void setParameter(int key, Object value);

    void setParameterCount(int count);

    void setSourceUri(String sourceUri);
}
