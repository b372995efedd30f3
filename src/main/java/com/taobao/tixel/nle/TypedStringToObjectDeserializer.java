/*
 * Turns JSON string values into objects through per-type factory functions. registerFor installs
 * this instance for every key in the map, and deserialze reads the value as a string and passes it
 * to the function found for the requested type.
 */
package com.taobao.tixel.nle;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.taobao.tixel.api.function.Function;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

public class TypedStringToObjectDeserializer implements ObjectDeserializer {
    @Override
    public <T> T deserialze(final DefaultJSONParser parser, final Type type, final Object fieldName) {
        String rawValue = parser.parseString();
        Function<String, T> creator = (Function<String, T>)typeToFunction.get(type);
        if (null == creator) {
            // A parameterized type such as List<String> does not equal its raw List key, so when
            // the exact lookup fails the raw type is tried; a type matching neither key leaves
            // creator null.
            if (type instanceof ParameterizedType) {
                creator = (Function<String, T>)typeToFunction.get(((ParameterizedType)type).getRawType());
            }
        }
        return creator.apply(rawValue);
    }

    private Map<? extends Type, ? extends Function<String, ?>> typeToFunction;

    public TypedStringToObjectDeserializer(Map<? extends Type, ? extends Function<String, ?>> typeToFunction) {
        this.typeToFunction = typeToFunction;
    }

    public void registerFor(ParserConfig configuration) {
        for (Type type : typeToFunction.keySet()) {
            configuration.putDeserializer(type, this);
        }
    }
}
