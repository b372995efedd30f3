// Stand-in for fastjson's com.alibaba.fastjson.annotation.JSONCreator (fastjson can't be had; see com.alibaba.fastjson.JSON).
package com.alibaba.fastjson.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks the constructor that builds a bean; its parameters are named by {@link JSONField#name()}. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.CONSTRUCTOR, ElementType.METHOD})
public @interface JSONCreator {
}
