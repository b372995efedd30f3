// Stand-in for fastjson's com.alibaba.fastjson.serializer.JSONSerializer (fastjson can't be had; see com.alibaba.fastjson.JSON).
// Writes values through Gson's JsonWriter the way fastjson does: beans by their getters and public fields
// (@JSONField name / serialize / serialzeFeatures), sorted by name, null properties left out; @JSONType
// serialzeFeatures WriteClassName writes the typeName under the type key.
package com.alibaba.fastjson.serializer;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.gson.JsonElement;
import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Writes one value tree to a Writer through Gson's JsonWriter: write starts writeValue, which
 * handles scalars itself, recurses through maps, collections and arrays, and hands any other
 * object to writeBean, which reads it through a BeanWriter built once per class and cached. The
 * identity map path holds the objects being written above the current value, so writeValue can
 * recognise a cycle.
 */
public class JSONSerializer {
    private final JsonWriter out;
    private final int features;
    private final IdentityHashMap<Object, Boolean> path = new IdentityHashMap<>();

    public JSONSerializer(Writer writer, SerializerFeature... features) {
        this.out = new JsonWriter(writer);
        this.out.setSerializeNulls(true);
        this.out.setLenient(true);
        this.out.setHtmlSafe(false);
        int mask = 0;
        for (SerializerFeature feature : features) {
            mask |= 1 << feature.ordinal();
            if (feature == SerializerFeature.PrettyFormat) {
                this.out.setIndent("\t");
            }
        }
        this.features = mask;
    }

    private static boolean has(int mask, SerializerFeature feature) {
        return (mask & (1 << feature.ordinal())) != 0;
    }

    public void write(Object value) {
        try {
            writeValue(value, features);
            out.flush();
        } catch (IOException e) {
            throw new JSONException("write error", e);
        }
    }

    private void writeValue(Object value, int mask) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        if (value instanceof String || value instanceof Character) {
            out.value(value.toString());
            return;
        }
        if (value instanceof Boolean) {
            out.value((Boolean) value);
            return;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if ((number instanceof Double || number instanceof Float)
                && (Double.isNaN(number.doubleValue()) || Double.isInfinite(number.doubleValue()))) {
                out.nullValue();
            } else {
                out.value(number);
            }
            return;
        }
        if (value instanceof Enum) {
            out.value(((Enum<?>) value).name());
            return;
        }
        if (value instanceof Date) {
            out.value(((Date) value).getTime());
            return;
        }
        if (value instanceof JsonElement) {
            Streams.write((JsonElement) value, out);
            return;
        }
        if (value instanceof Class) {
            out.value(((Class<?>) value).getName());
            return;
        }
        if (value instanceof File) {
            out.value(((File) value).getPath());
            return;
        }
        if (path.containsKey(value)) {
            // a cycle: fastjson writes a reference here; the stand-in cuts it
            out.nullValue();
            return;
        }
        path.put(value, Boolean.TRUE);
        try {
            if (value instanceof Map) {
                out.beginObject();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    if (entry.getValue() == null && !has(mask, SerializerFeature.WriteMapNullValue)) {
                        continue;
                    }
                    out.name(String.valueOf(entry.getKey()));
                    writeValue(entry.getValue(), mask);
                }
                out.endObject();
            } else if (value instanceof Collection) {
                out.beginArray();
                for (Object item : (Collection<?>) value) {
                    writeValue(item, mask);
                }
                out.endArray();
            } else if (value.getClass().isArray()) {
                if (value instanceof byte[]) {
                    out.value(java.util.Base64.getEncoder().encodeToString((byte[]) value));
                } else {
                    out.beginArray();
                    int length = Array.getLength(value);
                    for (int i = 0; i < length; i++) {
                        writeValue(Array.get(value, i), mask);
                    }
                    out.endArray();
                }
            } else {
                writeBean(value, mask);
            }
        } finally {
            // The value leaves path once it has been written, so only its ancestors count as
            // repeats. A list holding the same object twice, [a, a], therefore writes a out in
            // full both times, whereas fastjson, by default, writes the second occurrence as
            // {"$ref":"$[0]"}.
            path.remove(value);
        }
    }

    private void writeBean(Object bean, int mask) throws IOException {
        Class<?> clazz = bean.getClass();
        BeanWriter writer = BeanWriter.of(clazz);
        int beanMask = mask | writer.features;
        out.beginObject();
        if (has(beanMask, SerializerFeature.WriteClassName)) {
            out.name(TypeUtils.typeKey(clazz));
            out.value(TypeUtils.typeName(clazz));
        }
        for (Getter getter : writer.getters) {
            Object value;
            try {
                value = getter.method != null ? getter.method.invoke(bean) : getter.field.get(bean);
            } catch (InvocationTargetException e) {
                throw new JSONException("write javaBean error, " + clazz.getName() + "#" + getter.name, e.getCause());
            } catch (IllegalAccessException e) {
                throw new JSONException("write javaBean error, " + clazz.getName() + "#" + getter.name, e);
            }
            int propertyMask = mask | getter.features;
            if (value == null && !has(propertyMask, SerializerFeature.WriteMapNullValue)) {
                continue;
            }
            if (has(propertyMask | writer.features, SerializerFeature.NotWriteDefaultValue) && isDefault(value)) {
                continue;
            }
            out.name(getter.name);
            writeValue(value, mask);
        }
        out.endObject();
    }

    private static boolean isDefault(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof Boolean) {
            return !(Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() == 0;
        }
        if (value instanceof Character) {
            return (Character) value == 0;
        }
        return false;
    }

    static final class Getter {
        final String name;
        final Method method;
        final Field field;
        final int features;

        Getter(String name, Method method, Field field, int features) {
            this.name = name;
            this.method = method;
            this.field = field;
            this.features = features;
        }
    }

    /** The readable properties of one class, sorted by name, found once. */
    static final class BeanWriter {
        private static final ConcurrentHashMap<Class<?>, BeanWriter> cache = new ConcurrentHashMap<>();

        final List<Getter> getters = new ArrayList<>();
        final int features;

        static BeanWriter of(Class<?> clazz) {
            BeanWriter writer = cache.get(clazz);
            if (writer == null) {
                writer = new BeanWriter(clazz);
                cache.put(clazz, writer);
            }
            return writer;
        }

        private static int mask(SerializerFeature[] features) {
            int mask = 0;
            for (SerializerFeature feature : features) {
                mask |= 1 << feature.ordinal();
            }
            return mask;
        }

        private BeanWriter(Class<?> clazz) {
            JSONType jsonType = TypeUtils.findJSONType(clazz);
            features = jsonType == null ? 0 : mask(jsonType.serialzeFeatures());
            TreeMap<String, Getter> sorted = new TreeMap<>();
            java.util.Set<String> skipped = new java.util.HashSet<>();
            for (Method method : clazz.getMethods()) {
                String methodName = method.getName();
                if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                    || method.getReturnType() == void.class || method.isBridge()
                    || method.getDeclaringClass() == Object.class) {
                    continue;
                }
                String suffix;
                if (methodName.startsWith("get") && methodName.length() > 3) {
                    suffix = methodName.substring(3);
                } else if (methodName.startsWith("is") && methodName.length() > 2
                    && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
                    suffix = methodName.substring(2);
                } else {
                    continue;
                }
                if (!Character.isUpperCase(suffix.charAt(0)) && suffix.charAt(0) != '_') {
                    continue;
                }
                String propertyName = DefaultJSONParser.decapitalize(suffix);
                Field field = DefaultJSONParser.findField(clazz, propertyName);
                JSONField annotation = method.getAnnotation(JSONField.class);
                if (annotation == null && field != null) {
                    annotation = field.getAnnotation(JSONField.class);
                }
                if (annotation != null && !annotation.serialize()) {
                    skipped.add(propertyName);
                    continue;
                }
                if (annotation == null && field != null && Modifier.isTransient(field.getModifiers())) {
                    continue;
                }
                String name = annotation != null && annotation.name().length() > 0 ? annotation.name() : propertyName;
                method.setAccessible(true);
                if (!sorted.containsKey(name)) {
                    sorted.put(name, new Getter(name, method, null,
                        annotation == null ? 0 : mask(annotation.serialzeFeatures())));
                }
            }
            for (Field field : clazz.getFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) {
                    continue;
                }
                JSONField annotation = field.getAnnotation(JSONField.class);
                if (annotation != null && !annotation.serialize()) {
                    continue;
                }
                String name = annotation != null && annotation.name().length() > 0 ? annotation.name() : field.getName();
                if (!sorted.containsKey(name) && !skipped.contains(field.getName())) {
                    field.setAccessible(true);
                    sorted.put(name, new Getter(name, null, field,
                        annotation == null ? 0 : mask(annotation.serialzeFeatures())));
                }
            }
            getters.addAll(sorted.values());
        }
    }
}
