/*
 * Tags a type with a required protocol string; the annotation stays in class files only and is
 * inherited by subclasses.
 */
package com.idlefish.blink;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE})
public @interface FishModule {
    String protocol();
}
