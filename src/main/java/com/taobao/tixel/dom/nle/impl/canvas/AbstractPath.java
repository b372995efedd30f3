/*
 * Base for serializable 2D paths: when parsing, fastjson reads the "type" key to pick a concrete
 * subclass from seeAlso. Its property getter returns null for every id, so subclasses answer the
 * ids they know and defer here for the rest.
 */
package com.taobao.tixel.dom.nle.impl.canvas;

import com.alibaba.fastjson.annotation.JSONType;
import com.taobao.tixel.dom.v1.canvas.Path2D;

import java.io.Serializable;

@JSONType(
    seeAlso = {TimedPointPath2D.class},
    typeKey = AbstractPath.TYPE_KEY
)
public abstract class AbstractPath implements Path2D, Serializable
{
    protected static final String TYPE_KEY = "type";

    // Empty setter: a parsed "type" value is accepted and dropped.
    public final void setType(String type) {
    }

    @Override
    public <T> T getObjectProperty(int property) {
        return null;
    }
}
