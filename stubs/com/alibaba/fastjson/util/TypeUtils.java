// Stand-in for fastjson's com.alibaba.fastjson.util.TypeUtils (fastjson can't be had; see com.alibaba.fastjson.JSON):
// value casts, generic type resolution and the @JSONType look-ups shared by the reader and the writer.
package com.alibaba.fastjson.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONType;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TypeUtils {
    public static final String DEFAULT_TYPE_KEY = "@type";

    public static Class<?> getClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return getClass(((ParameterizedType) type).getRawType());
        }
        if (type instanceof GenericArrayType) {
            return Array.newInstance(getClass(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
        }
        if (type instanceof TypeVariable) {
            Type[] bounds = ((TypeVariable<?>) type).getBounds();
            return bounds.length > 0 ? getClass(bounds[0]) : Object.class;
        }
        if (type instanceof WildcardType) {
            Type[] bounds = ((WildcardType) type).getUpperBounds();
            return bounds.length > 0 ? getClass(bounds[0]) : Object.class;
        }
        return Object.class;
    }

    /** Replaces the type variables of {@code type} with what {@code owner} binds them to, where it does. */
    public static Type resolve(Type type, Class<?> owner) {
        if (type instanceof Class || owner == null) {
            return type;
        }
        Map<TypeVariable<?>, Type> bindings = bindings(owner);
        return resolve(type, bindings, 0);
    }

    private static Type resolve(final Type type, Map<TypeVariable<?>, Type> bindings, int depth) {
        if (depth > 8) {
            return type;
        }
        if (type instanceof TypeVariable) {
            Type bound = bindings.get(type);
            return bound != null && bound != type ? resolve(bound, bindings, depth + 1) : type;
        }
        if (type instanceof ParameterizedType) {
            final ParameterizedType parameterized = (ParameterizedType) type;
            Type[] args = parameterized.getActualTypeArguments().clone();
            boolean changed = false;
            for (int i = 0; i < args.length; i++) {
                Type resolved = resolve(args[i], bindings, depth + 1);
                changed |= resolved != args[i];
                args[i] = resolved;
            }
            return changed ? new ParameterizedTypeImpl(args, parameterized.getOwnerType(), parameterized.getRawType()) : type;
        }
        if (type instanceof GenericArrayType) {
            Type component = resolve(((GenericArrayType) type).getGenericComponentType(), bindings, depth + 1);
            if (component instanceof Class) {
                return Array.newInstance((Class<?>) component, 0).getClass();
            }
        }
        return type;
    }

    private static Map<TypeVariable<?>, Type> bindings(Class<?> owner) {
        Map<TypeVariable<?>, Type> bindings = new HashMap<>();
        for (Class<?> c = owner; c != null && c != Object.class; c = c.getSuperclass()) {
            collect(c.getGenericSuperclass(), bindings);
            for (Type itf : c.getGenericInterfaces()) {
                collect(itf, bindings);
            }
        }
        return bindings;
    }

    private static void collect(Type type, Map<TypeVariable<?>, Type> bindings) {
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterized = (ParameterizedType) type;
            TypeVariable<?>[] vars = ((Class<?>) parameterized.getRawType()).getTypeParameters();
            Type[] args = parameterized.getActualTypeArguments();
            for (int i = 0; i < vars.length && i < args.length; i++) {
                if (!bindings.containsKey(vars[i])) {
                    bindings.put(vars[i], args[i]);
                }
            }
        }
    }

    /** The n-th type argument of a parameterized type, or Object. */
    public static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (index < args.length) {
                Type arg = args[index];
                if (arg instanceof WildcardType) {
                    Type[] upper = ((WildcardType) arg).getUpperBounds();
                    return upper.length > 0 ? upper[0] : Object.class;
                }
                return arg;
            }
        }
        return Object.class;
    }

    /** The nearest @JSONType of the class or its superclasses. */
    public static JSONType findJSONType(Class<?> clazz) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            JSONType jsonType = c.getAnnotation(JSONType.class);
            if (jsonType != null) {
                return jsonType;
            }
        }
        return null;
    }

    /** The key under which the class's type name is written: the nearest non-empty typeKey, else "@type". */
    public static String typeKey(Class<?> clazz) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            JSONType jsonType = c.getAnnotation(JSONType.class);
            if (jsonType != null && jsonType.typeKey().length() > 0) {
                return jsonType.typeKey();
            }
        }
        return DEFAULT_TYPE_KEY;
    }

    /** The class's own typeName, else its class name. */
    public static String typeName(Class<?> clazz) {
        JSONType jsonType = clazz.getAnnotation(JSONType.class);
        if (jsonType != null && jsonType.typeName().length() > 0) {
            return jsonType.typeName();
        }
        return clazz.getName();
    }

    public static Object castToPrimitive(Object value, Class<?> clazz) {
        if (clazz == int.class || clazz == Integer.class) {
            return castToInt(value);
        }
        if (clazz == long.class || clazz == Long.class) {
            return castToLong(value);
        }
        if (clazz == boolean.class || clazz == Boolean.class) {
            return castToBoolean(value);
        }
        if (clazz == float.class || clazz == Float.class) {
            Number number = castToNumber(value);
            return number == null ? null : number.floatValue();
        }
        if (clazz == double.class || clazz == Double.class) {
            return castToDouble(value);
        }
        if (clazz == short.class || clazz == Short.class) {
            Number number = castToNumber(value);
            return number == null ? null : number.shortValue();
        }
        if (clazz == byte.class || clazz == Byte.class) {
            Number number = castToNumber(value);
            return number == null ? null : number.byteValue();
        }
        if (clazz == char.class || clazz == Character.class) {
            String s = value == null ? null : value.toString();
            return s == null || s.isEmpty() ? null : s.charAt(0);
        }
        if (clazz == BigDecimal.class) {
            return value == null ? null : new BigDecimal(value.toString().trim());
        }
        if (clazz == BigInteger.class) {
            return value == null ? null : new BigInteger(value.toString().trim());
        }
        if (clazz == String.class) {
            return value == null ? null : value.toString();
        }
        throw new JSONException("can not cast to " + clazz.getName() + ", value : " + value);
    }

    public static boolean isPrimitiveLike(Class<?> clazz) {
        return clazz.isPrimitive() || clazz == Integer.class || clazz == Long.class || clazz == Boolean.class
            || clazz == Float.class || clazz == Double.class || clazz == Short.class || clazz == Byte.class
            || clazz == Character.class || clazz == BigDecimal.class || clazz == BigInteger.class
            || clazz == String.class;
    }

    public static Object defaultValue(Class<?> clazz) {
        if (!clazz.isPrimitive()) {
            return null;
        }
        if (clazz == boolean.class) {
            return false;
        }
        if (clazz == char.class) {
            return (char) 0;
        }
        return castToPrimitive(0, clazz);
    }

    private static Number castToNumber(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        String s = value.toString().trim();
        if (s.isEmpty() || "null".equalsIgnoreCase(s)) {
            return null;
        }
        try {
            return new BigDecimal(s);
        } catch (NumberFormatException e) {
            throw new JSONException("can not cast to number, value : " + value, e);
        }
    }

    public static Integer castToInt(Object value) {
        Number number = castToNumber(value);
        return number == null ? null : number.intValue();
    }

    public static Long castToLong(Object value) {
        Number number = castToNumber(value);
        return number == null ? null : number.longValue();
    }

    public static Double castToDouble(Object value) {
        Number number = castToNumber(value);
        return number == null ? null : number.doubleValue();
    }

    public static Float castToFloat(Object value) {
        Double number = castToDouble(value);
        return number == null ? null : number.floatValue();
    }

    public static String castToString(Object value) {
        return value == null ? null : value.toString();
    }

    /** A map is wrapped, a string parsed, a bean converted as it would be written. */
    public static JSONObject castToJSONObject(Object value) {
        if (value == null || value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof Map) {
            return new JSONObject((Map<String, Object>) value);
        }
        if (value instanceof String) {
            return JSON.parseObject((String) value);
        }
        return (JSONObject) JSON.toJSON(value);
    }

    /** A list is wrapped, a string parsed, a bean converted as it would be written. */
    public static JSONArray castToJSONArray(Object value) {
        if (value == null || value instanceof JSONArray) {
            return (JSONArray) value;
        }
        if (value instanceof List) {
            return new JSONArray((List<Object>) value);
        }
        if (value instanceof String) {
            return JSON.parseArray((String) value);
        }
        return (JSONArray) JSON.toJSON(value);
    }

    public static Boolean castToBoolean(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() == 1;
        }
        String s = value.toString().trim();
        if (s.isEmpty() || "null".equalsIgnoreCase(s)) {
            return null;
        }
        if ("true".equalsIgnoreCase(s) || "1".equals(s) || "Y".equalsIgnoreCase(s) || "T".equals(s)) {
            return Boolean.TRUE;
        }
        if ("false".equalsIgnoreCase(s) || "0".equals(s) || "N".equalsIgnoreCase(s) || "F".equals(s)) {
            return Boolean.FALSE;
        }
        throw new JSONException("can not cast to boolean, value : " + value);
    }

    static final class ParameterizedTypeImpl implements ParameterizedType {
        private final Type[] args;
        private final Type owner;
        private final Type raw;

        ParameterizedTypeImpl(Type[] args, Type owner, Type raw) {
            this.args = args;
            this.owner = owner;
            this.raw = raw;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return args.clone();
        }

        @Override
        public Type getRawType() {
            return raw;
        }

        @Override
        public Type getOwnerType() {
            return owner;
        }

        /**
         * Unlike fastjson's own ParameterizedTypeImpl, which equals only another instance of that
         * class and also compares the owner type, this equals accepts any ParameterizedType and
         * ignores the owner. So two types with the same raw type and arguments but different
         * owners count as equal here. The owner is also left out of hashCode.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ParameterizedType)) {
                return false;
            }
            ParameterizedType other = (ParameterizedType) o;
            return raw.equals(other.getRawType()) && Arrays.equals(args, other.getActualTypeArguments());
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(args) ^ raw.hashCode();
        }
    }
}
