/*
 * Runtime-retained method annotation carrying a priority (default 100), a filter (default empty)
 * and a runOnUI flag (default false).
 */
package com.taobao.idlefish.protocol.notify;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface FishSubscriber {
    int priority() default 100;
    String filter() default "";
    boolean runOnUI() default false;
}
