// Stand-in for fastjson (com.alibaba.fastjson.JSON), which can't be had: text is read and written through Gson
// (served), and bound to beans with fastjson's rules (see parser.DefaultJSONParser and serializer.JSONSerializer).
package com.alibaba.fastjson;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads go through DefaultJSONParser and writes through JSONSerializer, and TypeUtilsBridge binds
 * an already-parsed value to a type by turning it back into a tree.
 */
public abstract class JSON {
    public static int DEFAULT_PARSER_FEATURE = Feature.of(new Feature[]{Feature.AutoCloseSource,
        Feature.InternFieldNames, Feature.AllowSingleQuotes, Feature.AllowArbitraryCommas,
        Feature.SortFeidFastMatch, Feature.IgnoreNotMatch});

    public static Object parse(String text) {
        if (text == null) {
            return null;
        }
        return new DefaultJSONParser(text).parse();
    }

    public static JSONObject parseObject(String text) {
        Object value = parse(text);
        if (value == null || value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw new JSONException("can not cast to JSONObject: " + text);
    }

    public static <T> T parseObject(String text, Class<T> clazz) {
        return parseObject(text, (Type) clazz, ParserConfig.getGlobalInstance(), DEFAULT_PARSER_FEATURE);
    }

    public static <T> T parseObject(String text, Type type, Feature... features) {
        return parseObject(text, type, ParserConfig.getGlobalInstance(), DEFAULT_PARSER_FEATURE, features);
    }

    public static <T> T parseObject(String text, TypeReference<T> type, Feature... features) {
        return parseObject(text, type.getType(), ParserConfig.getGlobalInstance(), DEFAULT_PARSER_FEATURE, features);
    }

    public static <T> T parseObject(byte[] bytes, Type type, Feature... features) {
        if (bytes == null) {
            return null;
        }
        return parseObject(new String(bytes, StandardCharsets.UTF_8), type, features);
    }

    /**
     * Ignores featureValues and features, which fastjson applies to the parse.
     */
    public static <T> T parseObject(String text, Type type, ParserConfig config, int featureValues, Feature... features) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        return new DefaultJSONParser(text, config).parseObject(type);
    }

    public static JSONArray parseArray(String text) {
        Object value = parse(text);
        if (value == null || value instanceof JSONArray) {
            return (JSONArray) value;
        }
        throw new JSONException("can not cast to JSONArray: " + text);
    }

    public static <T> List<T> parseArray(String text, Class<T> clazz) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        JSONArray array = parseArray(text);
        if (array == null) {
            return null;
        }
        List<T> list = new ArrayList<>(array.size());
        for (Object item : array) {
            list.add(TypeUtilsBridge.cast(item, clazz));
        }
        return list;
    }

    public static String toJSONString(Object object) {
        return toJSONString(object, new SerializerFeature[0]);
    }

    public static String toJSONString(Object object, SerializerFeature... features) {
        StringWriter writer = new StringWriter();
        new JSONSerializer(writer, features).write(object);
        return writer.toString();
    }

    public static void writeJSONStringTo(Object object, Writer writer, SerializerFeature... features) {
        new JSONSerializer(writer, features).write(object);
    }

    /** The object as JSONObject / JSONArray / plain value, as it would be written. */
    public static Object toJSON(Object object) {
        if (object == null || object instanceof String || object instanceof Number || object instanceof Boolean
            || object instanceof JSON) {
            return object;
        }
        // fastjson builds this from the object's properties, but here the object is written to
        // text and parsed back, so a Long 5 comes back as an Integer 5.
        return parse(toJSONString(object));
    }

    public static <T> T toJavaObject(JSON json, Class<T> clazz) {
        return TypeUtilsBridge.cast(json, clazz);
    }

    public String toJSONString() {
        return toJSONString(this);
    }

    @Override
    public String toString() {
        return toJSONString();
    }

    /** Binds an already-parsed value (JSONObject, JSONArray, String, number...) to a type. */
    static final class TypeUtilsBridge {
        static <T> T cast(Object value, Type type) {
            if (value == null) {
                return null;
            }
            if (type instanceof Class && ((Class<?>) type).isInstance(value)) {
                return (T) value;
            }
            return new DefaultJSONParser(DefaultJSONParser.toTree(value), ParserConfig.getGlobalInstance()).parseObject(type);
        }
    }
}
