/*
 * Lets fastjson deserialize values declared as one type into a chosen concrete class. registerFor
 * installs this single instance for every key of the map, and each call parses the current value
 * as the class mapped to the requested type.
 */
package com.taobao.tixel.nle;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;

import java.lang.reflect.Type;
import java.util.Map;

public class TypedObjectDeserializer implements ObjectDeserializer {
    @Override
    public <T> T deserialze(final DefaultJSONParser parser, final Type type, final Object fieldName) {
        // The requested type is looked up exactly as it was registered, so the map's keys decide
        // which target class is used.
        return (T)parser.parseObject(typeToClass.get(type));
    }

    private final Map<? extends Type, Class<?>> typeToClass;

    public TypedObjectDeserializer(Map<? extends Type, Class<?>> typeToClass) {
        this.typeToClass = typeToClass;
    }

    public void registerFor(ParserConfig configuration) {
        for (Type type : typeToClass.keySet()) {
            configuration.putDeserializer(type, this);
        }
    }
}
