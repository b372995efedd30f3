// Stand-in for fastjson's com.alibaba.fastjson.parser.deserializer.ObjectDeserializer (fastjson can't be had; see com.alibaba.fastjson.JSON).
package com.alibaba.fastjson.parser.deserializer;

import com.alibaba.fastjson.parser.DefaultJSONParser;

import java.lang.reflect.Type;

/** Reads the parser's current value as the given type; registered through ParserConfig.putDeserializer. */
public interface ObjectDeserializer {
    <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName);
}
