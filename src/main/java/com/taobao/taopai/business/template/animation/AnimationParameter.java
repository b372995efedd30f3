/*
 * Describes one named template animation parameter by its type, default value and description, and
 * defines the two value types a parameter can have. Each Type converts raw input to a typed value
 * with parseValue and renders a value back to text with sanitize. When the input is of the wrong
 * kind, sanitize falls back to a default, and the one-argument form uses the type's own default.
 */
package com.taobao.taopai.business.template.animation;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

public class AnimationParameter {

    public final String key;
    public final Object defaultValue;
    public final String description;
    public final Type type;

    public AnimationParameter(String key, Type type, Object defaultValue, String description) {
        this.key = key;
        this.type = type;
        this.defaultValue = defaultValue;
        this.description = description;
    }

    @Keep
    public enum Type {
        /**
         * The default for this type is the empty string.
         */
        String("") {
            @Override
            public String parseValue(@Nullable Object value) {
                // Any non-null object becomes its toString form, and null stays null.
                return value != null ? value.toString() : null;
            }

            @Override
            public String sanitize(Object value, Object defaultValue) {
                // A value that is not a String is replaced by the default, which is then cast to
                // String.
                String string = value instanceof String ? (String) value : (String)defaultValue;
                // Double quotes are escaped with a backslash, so a"b becomes a\"b.
                return string.replace("\"", "\\\"");
            }
        },

        Color(0) {
            @Override
            public Integer parseValue(@Nullable Object value) {
                // Null, unparsable strings and any other kind of object all map to 0, which is
                // fully transparent black.
                if (value == null) {
                    return 0x00000000;
                }

                if (value instanceof String) {
                    try {
                        // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB and throws
                        // on anything else, and the catch turns that into 0.
                        return android.graphics.Color.parseColor((String) value);
                    } catch (Exception e) {
                        return 0x00000000;
                    }
                } else if (value instanceof Integer) {
                    return (Integer) value;
                } else {
                    return 0x00000000;
                }
            }

            @Override
            public String sanitize(Object value, Object defaultValue) {
                // Non-Integer values fall back to the default; 0xFF00FF00 is written as #FF00FF00,
                // eight upper-case hex digits with alpha first.
                Integer integer = value instanceof Integer ? (Integer) value : (Integer)defaultValue;
                // the enum constant String shadows the type name here
                return java.lang.String.format("#%08X", integer);
            }
        };

        Type(Object defaultValue) {
            this.defaultValue = defaultValue;
        }

        public final Object defaultValue;

        /**
         * Returns the typed value for the raw input, and each constant decides the concrete return
         * type.
         */
        public abstract Object parseValue(@Nullable Object value);

        public String sanitize(Object value) {
            return sanitize(value, defaultValue);
        }

        public abstract String sanitize(Object value, Object defaultValue);
    }
}
