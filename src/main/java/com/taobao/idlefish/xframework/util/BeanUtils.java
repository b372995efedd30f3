/*
 * Copies values field by field through reflection, writing each into the target's public field of
 * the same name.
 */
package com.taobao.idlefish.xframework.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Copies the public fields that two beans share by name and type.
 */
public class BeanUtils {

    public static void copyProperties(Object source, Object target) {
        if (source == null || target == null) {
            return;
        }
        // getFields lists public fields including inherited ones; static fields are skipped on
        // both sides.
        for (Field from : source.getClass().getFields()) {
            if (Modifier.isStatic(from.getModifiers())) {
                continue;
            }
            try {
                Field to = target.getClass().getField(from.getName());
                // The target type must accept the source type: an Integer source can go into a
                // Number field, but not the reverse; final target fields are left as they are.
                if (!Modifier.isStatic(to.getModifiers()) && !Modifier.isFinal(to.getModifiers())
                        && to.getType().isAssignableFrom(from.getType())) {
                    to.set(target, from.get(source));
                }
            } catch (NoSuchFieldException | IllegalAccessException ignored) {
                // a field only the source has
            }
        }
    }
}
