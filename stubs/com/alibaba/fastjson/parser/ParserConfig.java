// Stand-in for fastjson's com.alibaba.fastjson.parser.ParserConfig (fastjson can't be had; see com.alibaba.fastjson.JSON):
// the deserializers registered per type; a parse given this config asks it first for every value it reads.
package com.alibaba.fastjson.parser;

import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.ConcurrentHashMap;

public class ParserConfig {
    private static final ParserConfig global = new ParserConfig();

    private final ConcurrentHashMap<Type, ObjectDeserializer> deserializers = new ConcurrentHashMap<>();

    public static ParserConfig getGlobalInstance() {
        return global;
    }

    public void putDeserializer(Type type, ObjectDeserializer deserializer) {
        deserializers.put(type, deserializer);
    }

    /** The deserializer registered for the type, else for its raw class; null when none. */
    public ObjectDeserializer getDeserializer(Type type) {
        ObjectDeserializer deserializer = deserializers.get(type);
        if (deserializer == null && type instanceof ParameterizedType) {
            deserializer = deserializers.get(((ParameterizedType) type).getRawType());
        }
        return deserializer;
    }
}
