// Stand-in for fastjson's com.alibaba.fastjson.annotation.JSONType (fastjson can't be had; see com.alibaba.fastjson.JSON).
package com.alibaba.fastjson.annotation;

import com.alibaba.fastjson.serializer.SerializerFeature;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JSONType {
    /** The value written under {@link #typeKey()} for this class. */
    String typeName() default "";

    /** The key that holds the type name; empty means "@type". */
    String typeKey() default "";

    /** Subclasses that a value declared as this class may be read as, picked by their typeName. */
    Class<?>[] seeAlso() default {};

    SerializerFeature[] serialzeFeatures() default {};
}
