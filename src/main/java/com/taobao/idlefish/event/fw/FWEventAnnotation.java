/*
 * Runtime-retained method annotation naming an FWEventActionKey, with integer flag, priority and
 * thread options that default to zero.
 */
package com.taobao.idlefish.event.fw;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface FWEventAnnotation {

    public FWEventActionKey name();

    public int flag() default 0;

    public int priority() default 0;

    public int thread() default 0;
}
