/*
 * A track that adds one integer effect id to AbstractTrack's state. fastjson tags it with the type
 * name "effect" so a serialized track reads back as this class.
 */
package com.taobao.tixel.dom.nle.impl;

import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.taobao.tixel.dom.v1.EffectTrack;

@JSONType(
        serialzeFeatures = {SerializerFeature.WriteClassName},
        typeName = DefaultEffectTrack.TYPE_NAME
)
public class DefaultEffectTrack extends AbstractTrack implements EffectTrack {
    static final String TYPE_NAME = "effect";
    // Stays 0 until setEffect is called.
    private int effect;

    @Override
    public int getEffect() {
        return effect;
    }

    @Override
    public void setEffect(int effect) {
        this.effect = effect;
    }
}
