package com.taobao.tixel.dom.nle.impl.canvas;

import com.alibaba.fastjson.annotation.JSONType;
import com.taobao.tixel.dom.v1.canvas.Paint2D;

import java.io.Serializable;

/**
 * The type key lets fastjson pick the paint class when reading a shape's paint.
 */
@JSONType(
    seeAlso = {DefaultSolidColor.class, BackdropMosaic.class},
    typeKey = AbstractPaint2D.TYPE_KEY
)
public abstract class AbstractPaint2D implements Paint2D, Serializable
{
    protected static final String TYPE_KEY = "type";

    public final void setType(String type) {
    }
}
