/*
 * Moves route parameters between places. Query parameters of an Intent's data URI go into its
 * string extras, extras are read back out by type, and a name-to-value map fills an object's
 * fields by reflection. Parsing is lenient: bad values are skipped rather than raised.
 */
package com.taobao.idlefish.router.param;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * 跳转参数：地址上的query参数放进Intent的extras，或按字段名写进对象
 */
public class ParamUtil {

    /** 取Intent里第一个该类型的Serializable参数 */
    @SuppressWarnings("unchecked")
    public static <T> T getSerializableQueryParameter(Intent intent, Class<T> clazz) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || clazz == null) {
            return null;
        }
        // Bundle key order is not defined, so with two extras of the requested type, either one
        // may be returned.
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof Serializable && clazz.isInstance(value)) {
                return (T) value;
            }
        }
        return null;
    }

    /** 把地址上的query参数放进Intent的extras，已有的extra不覆盖 */
    public static void parseSchemeIntent(Activity activity, Intent intent) {
        Uri uri = intent == null ? null : intent.getData();
        // Opaque URIs such as tel:123 have no query to read.
        if (uri == null || !uri.isHierarchical()) {
            return;
        }
        for (String name : uri.getQueryParameterNames()) {
            if (!intent.hasExtra(name)) {
                intent.putExtra(name, uri.getQueryParameter(name));
            }
        }
    }

    /** 按字段名把参数写进对象的String、数字和boolean字段 */
    public static void parseSchemeMap(Object obj, Map<String, String> map) {
        if (obj == null || map == null) {
            return;
        }
        // Walks from the runtime class up to, but not including, Object, so inherited fields are
        // filled too; a name declared in both a subclass and its superclass sets both fields.
        for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                String value = map.get(field.getName());
                // Static and final fields are never written.
                if (value == null || Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Class<?> type = field.getType();
                    // Fields of types not listed below are left untouched.
                    if (type == String.class) {
                        field.set(obj, value);
                    } else if (type == int.class || type == Integer.class) {
                        // Values are parsed by field type: "12" put into an int field gives 12,
                        // while "abc" throws NumberFormatException, which is caught below and
                        // leaves the field unchanged.
                        field.set(obj, Integer.valueOf(value));
                    } else if (type == long.class || type == Long.class) {
                        field.set(obj, Long.valueOf(value));
                    } else if (type == double.class || type == Double.class) {
                        field.set(obj, Double.valueOf(value));
                    } else if (type == boolean.class || type == Boolean.class) {
                        // Boolean.valueOf gives true only for "true" in any case, so "1" or "yes"
                        // becomes false.
                        field.set(obj, Boolean.valueOf(value));
                    }
                } catch (Throwable e) {
                    // 类型不符的参数跳过
                }
            }
        }
    }
}
