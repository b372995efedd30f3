/*
 * Declares, per annotated class, the hosts that route to it; retained at runtime and allowed only
 * on types.
 */
package com.idlefish.router;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 页面的路由：fleamarket://host（以及extraHost里的各host）打开被注解的Activity。
 * 运行时由NAVConfig从清单里的Activity读取。
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Router {

    // Required; it has no default.
    String host();

    // Empty by default, so the class then answers to host alone.
    String[] extraHost() default {};
}
