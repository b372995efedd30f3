// Stand-in for fastjson's com.alibaba.fastjson.parser.DefaultJSONParser (fastjson can't be had; see com.alibaba.fastjson.JSON).
// Gson reads the text into a tree; this class binds the tree to Java types the way fastjson does: beans through
// their setters and public fields (@JSONField name / deserialize), @JSONCreator constructors, @JSONType
// typeKey/typeName/seeAlso polymorphism, and the deserializers registered in the ParserConfig.
package com.alibaba.fastjson.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each instance holds one Gson tree and a ParserConfig. parse turns that tree into JSONObject,
 * JSONArray and plain values, and parseObject runs read. read asks the config for a deserializer
 * first, then handles plain values, enums, dates, arrays, collections and maps, and falls back to
 * readBean for anything else. Bean properties are cached per class by BeanReader and set through
 * Property, and nested values recurse through read.
 */
public class DefaultJSONParser {
    private final JsonElement input;
    private final ParserConfig config;

    public DefaultJSONParser(String text) {
        this(text, ParserConfig.getGlobalInstance());
    }

    public DefaultJSONParser(String text, ParserConfig config) {
        this(readTree(text), config);
    }

    public DefaultJSONParser(JsonElement input, ParserConfig config) {
        this.input = input == null ? JsonNull.INSTANCE : input;
        this.config = config == null ? ParserConfig.getGlobalInstance() : config;
    }

    public ParserConfig getConfig() {
        return config;
    }

    /** The current value as JSONObject, JSONArray, String, Integer/Long/BigInteger, BigDecimal, Boolean or null. */
    public Object parse() {
        return toJava(input);
    }

    public JSONObject parseObject() {
        Object value = parse();
        if (value == null || value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw new JSONException("not a JSON object: " + input);
    }

    public <T> T parseObject(Class<T> clazz) {
        return (T) read(input, clazz, null);
    }

    public <T> T parseObject(Type type) {
        return (T) read(input, type, null);
    }

    public <T> T parseObject(Type type, Object fieldName) {
        return (T) read(input, type, fieldName);
    }

    /** The current value as a string: a JSON string's text, a number's digits, or the JSON text of anything else. */
    public String parseString() {
        if (input.isJsonNull()) {
            return null;
        }
        if (input.isJsonPrimitive()) {
            return input.getAsString();
        }
        return input.toString();
    }

    // ---- text to tree -------------------------------------------------------------------------

    public static JsonElement readTree(String text) {
        if (text == null) {
            return JsonNull.INSTANCE;
        }
        try {
            JsonReader reader = new JsonReader(new StringReader(text));
            reader.setLenient(true);
            if (reader.peek() == JsonToken.END_DOCUMENT) {
                return JsonNull.INSTANCE;
            }
            JsonElement element = JsonParser.parseReader(reader);
            if (reader.peek() != JsonToken.END_DOCUMENT) {
                throw new JSONException("syntax error, unexpected text after the value: " + text);
            }
            return element;
        } catch (JsonParseException | IOException | IllegalStateException | NumberFormatException e) {
            throw new JSONException("syntax error: " + e.getMessage(), e);
        }
    }

    public static Object toJava(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            // Keys keep their text order here, whereas fastjson's plain parse, without
            // Feature.OrderedField, puts them in a HashMap.
            JSONObject object = new JSONObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                object.put(entry.getKey(), toJava(entry.getValue()));
            }
            return object;
        }
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            JSONArray list = new JSONArray(array.size());
            for (JsonElement item : array) {
                list.add(toJava(item));
            }
            return list;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            String digits = primitive.getAsString();
            if (digits.indexOf('.') >= 0 || digits.indexOf('e') >= 0 || digits.indexOf('E') >= 0
                || digits.equals("NaN") || digits.contains("Infinity")) {
                try {
                    return new BigDecimal(digits);
                } catch (NumberFormatException e) {
                    return Double.valueOf(digits);
                }
            }
            BigInteger big = new BigInteger(digits);
            if (big.bitLength() < 32) {
                return big.intValue();
            }
            if (big.bitLength() < 64) {
                return big.longValue();
            }
            return big;
        }
        return primitive.getAsString();
    }

    /** A Java value (as JSON.toJSON gives) back to a tree, for binding it to a type. */
    public static JsonElement toTree(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof JsonElement) {
            return (JsonElement) value;
        }
        if (value instanceof Map) {
            JsonObject object = new JsonObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                object.add(String.valueOf(entry.getKey()), toTree(entry.getValue()));
            }
            return object;
        }
        if (value instanceof Collection) {
            JsonArray array = new JsonArray();
            for (Object item : (Collection<?>) value) {
                array.add(toTree(item));
            }
            return array;
        }
        if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        }
        if (value instanceof String || value instanceof Character || value instanceof Enum) {
            return new JsonPrimitive(value instanceof Enum ? ((Enum<?>) value).name() : value.toString());
        }
        return readTree(com.alibaba.fastjson.JSON.toJSONString(value));
    }

    // ---- tree to Java -------------------------------------------------------------------------

    private Object read(JsonElement element, Type type, Object fieldName) {
        if (type == null) {
            type = Object.class;
        }
        ObjectDeserializer deserializer = config.getDeserializer(type);
        if (deserializer != null) {
            // A registered deserializer gets a new parser that holds only this value. In fastjson
            // it reads the value from the shared stream instead, so here whatever it leaves unread
            // has no effect on the rest.
            return deserializer.deserialze(new DefaultJSONParser(element, config), type, fieldName);
        }
        Class<?> clazz = TypeUtils.getClass(type);
        if (element == null || element.isJsonNull()) {
            return TypeUtils.defaultValue(clazz);
        }
        if (clazz == Object.class || clazz == java.io.Serializable.class || clazz == com.alibaba.fastjson.JSON.class
            || clazz == JSONObject.class || clazz == JSONArray.class || clazz == Comparable.class) {
            Object value = toJava(element);
            if (clazz == JSONObject.class && !(value instanceof JSONObject)
                || clazz == JSONArray.class && !(value instanceof JSONArray)) {
                throw new JSONException("can not cast " + element + " to " + clazz.getName());
            }
            return value;
        }
        if (clazz == String.class) {
            return element.isJsonPrimitive() ? element.getAsString() : element.toString();
        }
        if (TypeUtils.isPrimitiveLike(clazz)) {
            if (!element.isJsonPrimitive()) {
                throw new JSONException("can not cast " + element + " to " + clazz.getName());
            }
            Object value = TypeUtils.castToPrimitive(toJava(element), clazz);
            return value == null ? TypeUtils.defaultValue(clazz) : value;
        }
        if (clazz.isEnum()) {
            return readEnum(element, clazz);
        }
        if (clazz == Date.class) {
            return new Date(TypeUtils.castToLong(toJava(element)));
        }
        if (clazz == File.class) {
            return new File(element.getAsString());
        }
        if (clazz.isArray()) {
            return readArray(element, clazz.getComponentType(), type);
        }
        if (Collection.class.isAssignableFrom(clazz) || clazz == Iterable.class) {
            Collection<Object> collection = newCollection(clazz);
            readInto(collection, element, TypeUtils.typeArgument(type, 0));
            return collection;
        }
        if (Map.class.isAssignableFrom(clazz)) {
            Map<Object, Object> map = newMap(clazz);
            readInto(map, element, type);
            return map;
        }
        if (!element.isJsonObject()) {
            if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
                String text = element.getAsString();
                if (text.isEmpty()) {
                    return null;
                }
                return read(readTree(text), type, fieldName);
            }
            throw new JSONException("can not cast " + element + " to " + clazz.getName());
        }
        return readBean(element.getAsJsonObject(), clazz);
    }

    private static Object readEnum(JsonElement element, Class<?> clazz) {
        Object[] constants = clazz.getEnumConstants();
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isNumber()) {
            int ordinal = primitive.getAsInt();
            return ordinal >= 0 && ordinal < constants.length ? constants[ordinal] : null;
        }
        String name = primitive.getAsString();
        for (Object constant : constants) {
            if (((Enum<?>) constant).name().equals(name)) {
                return constant;
            }
        }
        return null;
    }

    private Object readArray(JsonElement element, Class<?> componentClass, Type type) {
        Type componentType = componentClass;
        if (type instanceof java.lang.reflect.GenericArrayType) {
            componentType = ((java.lang.reflect.GenericArrayType) type).getGenericComponentType();
        }
        if (!element.isJsonArray()) {
            if (componentClass == byte.class && element.isJsonPrimitive()) {
                return java.util.Base64.getDecoder().decode(element.getAsString());
            }
            throw new JSONException("can not cast " + element + " to array of " + componentClass.getName());
        }
        JsonArray items = element.getAsJsonArray();
        Object array = Array.newInstance(componentClass, items.size());
        for (int i = 0; i < items.size(); i++) {
            Object value = read(items.get(i), componentType, i);
            if (value != null || !componentClass.isPrimitive()) {
                Array.set(array, i, value);
            }
        }
        return array;
    }

    private void readInto(Collection<Object> collection, JsonElement element, Type itemType) {
        if (!element.isJsonArray()) {
            if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
                String text = element.getAsString();
                if (!text.isEmpty()) {
                    readInto(collection, readTree(text), itemType);
                }
                return;
            }
            throw new JSONException("can not cast " + element + " to a collection");
        }
        int index = 0;
        for (JsonElement item : element.getAsJsonArray()) {
            collection.add(read(item, itemType, index++));
        }
    }

    private void readInto(Map<Object, Object> map, JsonElement element, Type mapType) {
        if (!element.isJsonObject()) {
            if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
                String text = element.getAsString();
                if (!text.isEmpty()) {
                    readInto(map, readTree(text), mapType);
                }
                return;
            }
            throw new JSONException("can not cast " + element + " to a map");
        }
        Type keyType = TypeUtils.typeArgument(mapType, 0);
        Type valueType = TypeUtils.typeArgument(mapType, 1);
        Class<?> keyClass = TypeUtils.getClass(keyType);
        for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
            Object key = entry.getKey();
            if (keyClass != Object.class && keyClass != String.class) {
                key = read(new JsonPrimitive(entry.getKey()), keyType, null);
            }
            map.put(key, read(entry.getValue(), valueType, entry.getKey()));
        }
    }

    private static Collection<Object> newCollection(Class<?> clazz) {
        if (clazz.isInterface() || Modifier.isAbstract(clazz.getModifiers())) {
            if (SortedSet.class.isAssignableFrom(clazz)) {
                return new TreeSet<>();
            }
            if (Set.class.isAssignableFrom(clazz)) {
                return new HashSet<>();
            }
            if (EnumSet.class.isAssignableFrom(clazz)) {
                throw new JSONException("EnumSet is not supported");
            }
            return new ArrayList<>();
        }
        if (clazz == HashSet.class) {
            return new HashSet<>();
        }
        if (clazz == LinkedHashSet.class) {
            return new LinkedHashSet<>();
        }
        if (clazz == ArrayList.class) {
            return new ArrayList<>();
        }
        return (Collection<Object>) newInstance(clazz);
    }

    private static Map<Object, Object> newMap(Class<?> clazz) {
        if (clazz.isInterface() || Modifier.isAbstract(clazz.getModifiers())) {
            if (SortedMap.class.isAssignableFrom(clazz)) {
                return new TreeMap<>();
            }
            if (java.util.concurrent.ConcurrentMap.class.isAssignableFrom(clazz)) {
                return new ConcurrentHashMap<>();
            }
            return new HashMap<>();
        }
        if (clazz == HashMap.class) {
            return new HashMap<>();
        }
        if (clazz == LinkedHashMap.class) {
            return new LinkedHashMap<>();
        }
        return (Map<Object, Object>) newInstance(clazz);
    }

    private static Object newInstance(Class<?> clazz) {
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new JSONException("default constructor not found. " + clazz.getName(), e);
        } catch (InvocationTargetException e) {
            throw new JSONException("create instance error, class " + clazz.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new JSONException("create instance error, class " + clazz.getName(), e);
        }
    }

    // ---- beans --------------------------------------------------------------------------------

    /** Picks the class to build from the type key, through the seeAlso classes of the declared class. */
    static Class<?> resolveClass(JsonObject object, Class<?> declared) {
        String typeKey = TypeUtils.typeKey(declared);
        JsonElement typeElement = object.get(typeKey);
        if (typeElement == null || !typeElement.isJsonPrimitive()) {
            return declared;
        }
        String typeName = typeElement.getAsString();
        ArrayDeque<Class<?>> queue = new ArrayDeque<>();
        Set<Class<?>> seen = new HashSet<>();
        queue.add(declared);
        while (!queue.isEmpty()) {
            Class<?> candidate = queue.poll();
            if (!seen.add(candidate)) {
                continue;
            }
            JSONType jsonType = candidate.getAnnotation(JSONType.class);
            if (jsonType == null) {
                continue;
            }
            if (typeName.equals(jsonType.typeName()) && declared.isAssignableFrom(candidate)) {
                return candidate;
            }
            for (Class<?> sub : jsonType.seeAlso()) {
                queue.add(sub);
            }
        }
        if (typeName.equals(declared.getName())) {
            return declared;
        }
        try {
            Class<?> named = Class.forName(typeName, false, declared.getClassLoader());
            if (declared.isAssignableFrom(named)) {
                return named;
            }
        } catch (ClassNotFoundException | LinkageError ignored) {
            // not a class name: fall back to the declared class
        }
        return declared;
    }

    private Object readBean(JsonObject object, Class<?> declared) {
        Class<?> clazz = resolveClass(object, declared);
        BeanReader reader = BeanReader.of(clazz);
        Set<String> used = new HashSet<>();
        used.add(TypeUtils.typeKey(clazz));
        Object bean;
        if (reader.creator != null) {
            Type[] paramTypes = reader.creator.getGenericParameterTypes();
            Object[] args = new Object[paramTypes.length];
            for (int i = 0; i < args.length; i++) {
                String name = reader.creatorNames[i];
                JsonElement value = name == null ? null : lookup(object, name, used);
                args[i] = read(value, TypeUtils.resolve(paramTypes[i], clazz), name);
            }
            try {
                bean = reader.creator.newInstance(args);
            } catch (InvocationTargetException e) {
                throw new JSONException("create instance error, " + clazz.getName(), e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new JSONException("create instance error, " + clazz.getName(), e);
            }
        } else {
            // fastjson answers an interface with a proxy backed by a JSONObject, but here an
            // interface or abstract class that finds no matching type name throws.
            if (clazz.isInterface() || Modifier.isAbstract(clazz.getModifiers())) {
                throw new JSONException("can not create an instance of abstract " + clazz.getName()
                    + ", no type name among its seeAlso in " + object);
            }
            bean = newInstance(clazz);
        }
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            if (used.contains(entry.getKey())) {
                continue;
            }
            Property property = reader.find(entry.getKey());
            if (property != null) {
                property.set(this, bean, entry.getValue(), clazz);
            }
        }
        return bean;
    }

    private static JsonElement lookup(JsonObject object, String name, Set<String> used) {
        if (object.has(name)) {
            used.add(name);
            return object.get(name);
        }
        String normal = BeanReader.normalize(name);
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            if (BeanReader.normalize(entry.getKey()).equals(normal)) {
                used.add(entry.getKey());
                return entry.getValue();
            }
        }
        return null;
    }

    /** One settable property: a setter, a public field, or a getter of a collection/map to fill. */
    static final class Property {
        final String name;
        final Method setter;
        final Field field;
        final Method getter;

        Property(String name, Method setter, Field field, Method getter) {
            this.name = name;
            this.setter = setter;
            this.field = field;
            this.getter = getter;
        }

        void set(DefaultJSONParser parser, Object bean, JsonElement element, Class<?> clazz) {
            try {
                if (setter != null) {
                    Type type = TypeUtils.resolve(setter.getGenericParameterTypes()[0], clazz);
                    Object value = parser.read(element, type, name);
                    if (value == null && setter.getParameterTypes()[0].isPrimitive()) {
                        return;
                    }
                    setter.invoke(bean, value);
                } else if (field != null) {
                    Type type = TypeUtils.resolve(field.getGenericType(), clazz);
                    Object value = parser.read(element, type, name);
                    if (value == null && field.getType().isPrimitive()) {
                        return;
                    }
                    field.set(bean, value);
                } else {
                    Object target = getter.invoke(bean);
                    if (target == null) {
                        return;
                    }
                    Type type = TypeUtils.resolve(getter.getGenericReturnType(), clazz);
                    if (target instanceof Collection) {
                        parser.readInto((Collection<Object>) target, element, TypeUtils.typeArgument(type, 0));
                    } else {
                        parser.readInto((Map<Object, Object>) target, element, type);
                    }
                }
            } catch (InvocationTargetException e) {
                throw new JSONException("set property error, " + clazz.getName() + "#" + name, e.getCause());
            } catch (IllegalAccessException e) {
                throw new JSONException("set property error, " + clazz.getName() + "#" + name, e);
            }
        }
    }

    /** The settable properties of one class, found once. */
    static final class BeanReader {
        private static final ConcurrentHashMap<Class<?>, BeanReader> cache = new ConcurrentHashMap<>();

        final Map<String, Property> properties = new LinkedHashMap<>();
        final Map<String, Property> normalized = new HashMap<>();
        Constructor<?> creator;
        String[] creatorNames;

        static BeanReader of(Class<?> clazz) {
            BeanReader reader = cache.get(clazz);
            if (reader == null) {
                reader = new BeanReader(clazz);
                cache.put(clazz, reader);
            }
            return reader;
        }

        static String normalize(String name) {
            return name.replace("_", "").replace("-", "").toLowerCase(Locale.ROOT);
        }

        Property find(String key) {
            Property property = properties.get(key);
            return property != null ? property : normalized.get(normalize(key));
        }

        private BeanReader(Class<?> clazz) {
            // Only constructors are searched for @JSONCreator, though the annotation also targets
            // methods, and fastjson also builds beans through an annotated static factory method.
            for (Constructor<?> constructor : clazz.getDeclaredConstructors()) {
                if (constructor.getAnnotation(JSONCreator.class) != null) {
                    constructor.setAccessible(true);
                    creator = constructor;
                    Annotation[][] annotations = constructor.getParameterAnnotations();
                    creatorNames = new String[annotations.length];
                    for (int i = 0; i < annotations.length; i++) {
                        for (Annotation annotation : annotations[i]) {
                            if (annotation instanceof JSONField) {
                                creatorNames[i] = ((JSONField) annotation).name();
                            }
                        }
                    }
                }
            }
            for (Method method : clazz.getMethods()) {
                String methodName = method.getName();
                if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 1
                    || methodName.length() < 4 || !methodName.startsWith("set") || method.isBridge()) {
                    continue;
                }
                Class<?> returnType = method.getReturnType();
                if (returnType != void.class && !returnType.isAssignableFrom(clazz)) {
                    continue;
                }
                String propertyName = decapitalize(methodName.substring(3));
                JSONField annotation = method.getAnnotation(JSONField.class);
                if (annotation == null) {
                    Field field = findField(clazz, propertyName);
                    annotation = field == null ? null : field.getAnnotation(JSONField.class);
                }
                if (annotation == null) {
                    annotation = getterAnnotation(clazz, methodName.substring(3));
                }
                if (annotation != null && !annotation.deserialize()) {
                    continue;
                }
                String name = annotation != null && annotation.name().length() > 0 ? annotation.name() : propertyName;
                method.setAccessible(true);
                add(new Property(name, method, null, null));
            }
            for (Field field : clazz.getFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || Modifier.isTransient(modifiers)) {
                    continue;
                }
                JSONField annotation = field.getAnnotation(JSONField.class);
                if (annotation != null && !annotation.deserialize()) {
                    continue;
                }
                String name = annotation != null && annotation.name().length() > 0 ? annotation.name() : field.getName();
                if (!properties.containsKey(name)) {
                    field.setAccessible(true);
                    add(new Property(name, null, field, null));
                }
            }
            for (Method method : clazz.getMethods()) {
                String methodName = method.getName();
                if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                    || methodName.length() < 4 || !methodName.startsWith("get") || method.isBridge()) {
                    continue;
                }
                Class<?> returnType = method.getReturnType();
                if (!Collection.class.isAssignableFrom(returnType) && !Map.class.isAssignableFrom(returnType)) {
                    continue;
                }
                JSONField annotation = method.getAnnotation(JSONField.class);
                if (annotation != null && !annotation.deserialize()) {
                    continue;
                }
                String name = annotation != null && annotation.name().length() > 0
                    ? annotation.name() : decapitalize(methodName.substring(3));
                if (!properties.containsKey(name) && !normalized.containsKey(normalize(name))) {
                    method.setAccessible(true);
                    add(new Property(name, null, null, method));
                }
            }
        }

        private void add(Property property) {
            if (!properties.containsKey(property.name)) {
                properties.put(property.name, property);
            }
            String key = normalize(property.name);
            if (!normalized.containsKey(key)) {
                normalized.put(key, property);
            }
        }

        private static JSONField getterAnnotation(Class<?> clazz, String suffix) {
            for (String prefix : new String[]{"get", "is"}) {
                try {
                    JSONField annotation = clazz.getMethod(prefix + suffix).getAnnotation(JSONField.class);
                    if (annotation != null) {
                        return annotation;
                    }
                } catch (NoSuchMethodException ignored) {
                    // no such getter
                }
            }
            return null;
        }
    }

    /** "Name" to "name", as fastjson names the property of setName/getName. */
    public static String decapitalize(String suffix) {
        if (suffix.isEmpty()) {
            return suffix;
        }
        char first = suffix.charAt(0);
        if (Character.isUpperCase(first)) {
            return Character.toLowerCase(first) + suffix.substring(1);
        }
        return suffix;
    }

    public static Field findField(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(name)) {
                    return field;
                }
            }
        }
        return null;
    }
}
